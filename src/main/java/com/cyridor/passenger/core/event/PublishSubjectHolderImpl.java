/*
 * Wraps one PublishSubject, created when each instance is built, inside an anonymous holder, and
 * delegates getSubject to it. Every call on the same instance therefore returns the same subject.
 */
package com.cyridor.passenger.core.event;

import io.reactivex.subjects.PublishSubject;

public class PublishSubjectHolderImpl<T> implements PublishSubjectHolder<T> {

    private PublishSubjectHolder<T> subject;
    {
        subject = new PublishSubjectHolder() {
            private PublishSubject publishSubject = PublishSubject.create();

            @Override
            public PublishSubject getSubject() {
                return publishSubject;
            }
        };
    }

    @Override
    public PublishSubject<T> getSubject() {
        return subject.getSubject();
    }

}
