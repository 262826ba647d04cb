// Stand-in for Firebase's event subscriber interface (firebase-components).
package com.google.firebase.events;

public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
