// Stand-in for Firebase's event publisher interface (firebase-components).
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
