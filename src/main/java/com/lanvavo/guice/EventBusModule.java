/*
 * Binds one MainEventBus under both its own type and plain EventBus, and registers every object
 * Guice injects as a subscriber on it. Both providers share the eventBus field, so whichever runs
 * first creates the bus the other returns; configure already creates it so the listener can hold
 * it.
 */
package com.lanvavo.guice;

import com.lanvavo.eventbus.MainEventBus;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

public class EventBusModule extends AbstractModule {
    private MainEventBus eventBus;

    @Override
    protected void configure(){
            configureListener();
    }

    // Hands every injected object to the event bus
    private void configureListener(){
        // Created during configure so the listener holds the same bus the providers later hand
        // out.
        EventBus bus = provideEventBus();
        // Matches every type, so each instance Guice injects is passed to register after its
        // injection completes.
        bindListener(Matchers.any(), new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                encounter.register(new InjectionListener<I>() {
                    @Override
                    public void afterInjection(I injectee) {
                        bus.register(injectee);
                    }
                });
            }
        });
    }


    @Provides
    @Singleton
    public synchronized MainEventBus provideMainEventBus() {
        if (this.eventBus == null) {
            this.eventBus = new MainEventBus();
        }
        return this.eventBus;
    }

    @Provides
    @Singleton
    public synchronized EventBus provideEventBus(){
        if (this.eventBus == null) {
            this.eventBus = new MainEventBus();
        }
        return this.eventBus;
    }
}
