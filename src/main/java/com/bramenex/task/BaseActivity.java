package com.bramenex.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bramenex.R;

import javax.inject.Inject;

import butterknife.ButterKnife;

/**
 * 任务页面的基类: 加载布局、绑定视图、由 dagger 注入 presenter, 有标题栏时交给子类设置,
 * 并提供加载中的对话框。
 */
public abstract class BaseActivity<T extends Presenter> extends AppCompatActivity {

    @Inject
    protected T mPresenter;
    /**
     * 布局里 id 为 common_toolbar 的标题栏, 没有时为 null
     */
    protected Toolbar mCommonToolbar;
    protected Context mContext;
    private CustomDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        ButterKnife.bind(this);
        setupActivityComponent(((com.bramenex.Setting) getApplication()).getTaskComponent());
        mCommonToolbar = findViewById(R.id.common_toolbar);
        if (mCommonToolbar != null) {
            // 先设为 ActionBar, 再由子类设置返回键, 否则返回键的点击会被 ActionBar 换掉
            setSupportActionBar(mCommonToolbar);
            initToolBar();
        }
        initDatas();
        configViews();
    }

    /**
     * 用程序的 dagger 组件注入本页面
     */
    protected abstract void setupActivityComponent(AppComponent appComponent);

    public abstract int getLayoutId();

    public abstract void initToolBar();

    public abstract void initDatas();

    /**
     * 数据准备好之后设置视图
     */
    public abstract void configViews();

    /**
     * 显示加载中的对话框
     */
    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = CustomDialog.createLoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
