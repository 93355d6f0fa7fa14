/*
 * Dagger provider for Context. get delegates to the static provideContext, which calls
 * AppModule.provideContext and throws if that returns null, because the binding is not marked
 * nullable.
 */
package com.bramenex.task;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static Context provideContext(AppModule module) {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
