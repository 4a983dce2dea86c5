/*
 * Exposes the RxJava PublishSubject through which values of type T flow.
 */
package com.cyridor.passenger.core.event;

import io.reactivex.subjects.PublishSubject;

public interface PublishSubjectHolder<T>{
    PublishSubject<T> getSubject();
}
