/*
 * Implements IntegralComponent on top of a required AppComponent. The builder must receive one
 * before build. Each inject call makes a new IntegralPresenter from the AppComponent's Context and
 * hands it to PresenterMembersInjector.injectMPresenter for that activity.
 */
package com.bramenex.task;

import dagger.internal.Preconditions;

public final class IntegralActivityComponent implements IntegralComponent {
  private final AppComponent appComponent;

  private IntegralActivityComponent(AppComponent appComponent) {
    this.appComponent = appComponent;
  }

  public static IntegralActivityComponentBuilder builder() {
    return new IntegralActivityComponentBuilder();
  }

  public static final class IntegralActivityComponentBuilder {
    private AppComponent appComponent;

    private IntegralActivityComponentBuilder() {
    }

    public IntegralActivityComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws if appComponent was never set, so inject can rely on a non-null dependency.
     */
    public IntegralComponent build() {
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new IntegralActivityComponent(appComponent);
    }
  }

  @Override
  public IntegralActivity inject(IntegralActivity activity) {
    injectIntegralActivity(activity);
    return activity;
  }

  private IntegralPresenter getIntegralPresenter() {
    // A null Context from AppComponent.getContext throws NullPointerException with this message
    // instead of reaching the presenter.
    return new IntegralPresenter(Preconditions.checkNotNull(appComponent.getContext(), "Cannot return null from a non-@Nullable component method"));
  }

  private IntegralActivity injectIntegralActivity(IntegralActivity instance) {
    PresenterMembersInjector.injectMPresenter(instance, getIntegralPresenter());
    return instance;
  }
}
