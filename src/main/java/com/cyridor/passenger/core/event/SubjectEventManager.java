/*
 * Implements notifyEvent by pushing each event into this instance's own PublishSubject. Listeners
 * get events by subscribing to getSubject(), and only those subscribed at the time of the push
 * receive it.
 */
package com.cyridor.passenger.core.event;

import io.reactivex.subjects.PublishSubject;

public class SubjectEventManager<T> implements EventManager<T>, PublishSubjectHolder<T> {

    private PublishSubjectHolder<T> subjectHolder = new PublishSubjectHolderImpl<>();

    @Override
    public void notifyEvent(T event) {
        getSubject().onNext(event);
    }

    @Override
    public PublishSubject<T> getSubject() {
        return this.subjectHolder.getSubject();
    }
}
