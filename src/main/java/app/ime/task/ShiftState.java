/*
 * Names the three shift modes: OFF, ONCE and LOCK.
 */
package app.ime.task;

public enum ShiftState {

    OFF, ONCE, LOCK;

    ShiftState() {
    }

}
