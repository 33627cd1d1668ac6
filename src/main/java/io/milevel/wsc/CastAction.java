/*
 * Runs one cast through a caller-supplied context in a fixed order: mark checked, read the rod
 * type, check permission, find a target, then strike, consume the rod and play a sound.
 */
package io.milevel.wsc;

final class CastAction {
    interface Context<T> {
        boolean valid();
        boolean checked();
        void markChecked();
        String rodType();
        boolean allowed();
        T target();
        void strike(String rodType, T target);
        void consumeRod();
        void sound();
        void noTarget();
        void denied();
    }

    static <T> void run(Context<T> context) {
        if (!context.valid() || context.checked()) return;
        // Marking before the later checks means a denied or targetless cast still counts as
        // handled, so a second call does nothing.
        context.markChecked();
        String rodType = context.rodType();
        if (rodType == null) return;
        if (!context.allowed()) {
            context.denied();
            return;
        }
        T target = context.target();
        if (target == null) {
            context.noTarget();
            return;
        }
        context.strike(rodType, target);
        context.consumeRod();
        context.sound();
    }
}
