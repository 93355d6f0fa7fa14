/*
 * Dagger members injector that fills a BaseActivity's mPresenter field. On each call,
 * injectMembers takes a presenter from the Provider and passes it to the static injectMPresenter,
 * which writes the field directly.
 */
package com.bramenex.task;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PresenterMembersInjector<T extends Presenter> implements MembersInjector<BaseActivity<T>> {
    private final Provider<T> mPresenterProvider;

    public PresenterMembersInjector(Provider<T> mPresenterProvider) {
        this.mPresenterProvider = mPresenterProvider;
    }

    @Override
    public void injectMembers(BaseActivity<T> instance) {
        injectMPresenter(instance, mPresenterProvider.get());
    }

    public static <T extends Presenter> void injectMPresenter(BaseActivity<T> instance, T mPresenter) {
        instance.mPresenter = mPresenter;
    }
}
