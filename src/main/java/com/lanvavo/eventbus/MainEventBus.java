/*
 * Guava EventBus whose subscriber exceptions are logged at SEVERE through java.util.logging,
 * naming the subscriber object and method, under a logger derived from EventBus plus this bus's
 * identifier.
 */
package com.lanvavo.eventbus;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.google.inject.Singleton;

import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton
public class MainEventBus extends EventBus {
    public MainEventBus(){
        super(new LoggingSubscriberExceptionHandler("MainEventBus"));
    }

    private static final class LoggingSubscriberExceptionHandler implements SubscriberExceptionHandler {
        private final Logger logger;

        public LoggingSubscriberExceptionHandler(String identifier) {
            // With "MainEventBus" the logger name is
            // com.google.common.eventbus.EventBus.MainEventBus; a null identifier fails at once
            // with NullPointerException.
            logger = Logger.getLogger(EventBus.class.getName() + "." + Preconditions.checkNotNull(identifier));
        }

        @Override
        public void handleException(Throwable exception, SubscriberExceptionContext context) {
            logger.log(Level.SEVERE, "Could not dispatch event: " + context.getSubscriber() + " to " + context.getSubscriberMethod(), exception);
        }
    }

}
