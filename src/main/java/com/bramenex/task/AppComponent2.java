/*
 * Implements AppComponent over an AppModule passed in through a builder. appModule stores the
 * module, and build refuses to go on without one because checkBuilderRequirement throws.
 * getContext asks ContextFactory.provideContext for the module's Context on every call and does
 * not cache it.
 */
package com.bramenex.task;

import android.content.Context;

import dagger.internal.Preconditions;

public final class AppComponent2 implements AppComponent {
  private final AppModule module;

  private AppComponent2(AppModule module) {
    this.module = module;
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  public static final class AppComponentBuilder {
    private AppModule module;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder appModule(AppModule appModule) {
      this.module = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Only null-checks the argument; the BaseModule is not kept and has no effect on the built
     * component.
     */
    @Deprecated
    public AppComponentBuilder baseModule(BaseModule baseModule) {
      Preconditions.checkNotNull(baseModule);
      return this;
    }

    public AppComponent build() {
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new AppComponent2(module);
    }
  }

  @Override
  public Context getContext() {
    return ContextFactory.provideContext(module);
  }
}
