package com.sollanix.control;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;

/**
 * Minimal publish/subscribe mechanism used by {@code CommonDialog} to report
 * the result of the last user action (for example, "Confirm" or "Cancel").
 */
public class EventPool {

    /**
     * Event carrying the result of a dialog operation.
     */
    public class OperateEvent extends EventObject {

        /** Payload describing the operation result, e.g. "Confirm". */
        private Object para;

        /**
         * Creates an event bound to the given source and payload.
         *
         * @param source the object that fired the event
         * @param para   the operation result payload
         */
        public OperateEvent(Object source, Object para) {
            super(source);
            this.para = para;
        }

        /** Returns the operation result payload. */
        public Object getPara() {
            return para;
        }
    }

    /**
     * Callback invoked when an event is published.
     */
    public interface OperateListener extends EventListener {

        /**
         * Called for each published event.
         *
         * @param evt the published event
         */
        void onOperate(OperateEvent evt);
    }

    /**
     * The listener that every setter takes: ignores every event unless onOperate is overridden.
     */
    public class NoOpListener implements OperateListener {

        @Override
        public void onOperate(OperateEvent evt) {
        }
    }

    /**
     * Tracks subscribed listeners and notifies them when an event is published.
     */
    public class EventDispatcher {

        /** Registered listeners, created on first subscription. */
        private Collection<OperateListener> listeners;

        /**
         * Registers a listener to receive future events.
         *
         * @param listener the listener to add
         */
        public void addListener(OperateListener listener) {
            if (listeners == null) {
                listeners = new HashSet<OperateListener>();
            }
            listeners.add(listener);
        }

        /**
         * Publishes the given payload to all registered listeners.
         *
         * @param para the operation result payload
         */
        public void publish(Object para) {
            if (listeners == null) {
                return;
            }
            notifyListeners(new OperateEvent(this, para));
        }

        /**
         * Delivers an event to every registered listener.
         *
         * @param evt the event to deliver
         */
        private void notifyListeners(OperateEvent evt) {
            for (OperateListener listener : listeners) {
                if (listener != null) {
                    listener.onOperate(evt);
                }
            }
        }
    }
}
