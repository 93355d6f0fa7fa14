/*
 * Shows an editable delivery-address form inside a SuperWindow, fills it from the server and sends
 * changes back. The constructor applies the layout, inflates and binds the views, hooks the sex
 * radio group, then calls loadAddress, so the fields fill in asynchronously after construction.
 * saveAddress checks the inputs in a fixed order and submits them. A successful reply posts an
 * EventBus event and clears isExchange, and onRemoved shows an exchange-failure toast while that
 * flag is still true.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.entity.ReceiveAdressBean;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddressManagerWindow extends SuperWindow{
    /**
     * ButterKnife.bind in initView fills these fields, and the binding class assigns them
     * directly, so they must not be private.
     */
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.rb_boy)
    RadioButton rbBoy;
    @BindView(R.id.rb_girl)
    RadioButton rbGirl;
    @BindView(R.id.rg_sex)
    RadioGroup rgSex;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_adress)
    EditText etAdress;
    @BindView(R.id.et_door_number)
    EditText etDoorNumber;
    @BindView(R.id.et_zip_code)
    EditText etZipCode;

    private View rootView;
    private Context context;
    /**
     * True while an exchange still needs a saved address; only a successful save clears it, and
     * onRemoved checks it.
     */
    private boolean isExchange = false;
    /**
     * 0 for the boy option and 1 for the girl option, kept in step with the radio group and sent
     * as Sex on save.
     */
    private int sex = 0;
    /**
     * Created when a save request is sent and set back to null once dismissed, so each save gets a
     * fresh dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * isExchange decides whether closing the window without a successful save shows a failure
     * toast.
     */
    public AddressManagerWindow(Context context, AbsoluteLayout.LayoutParams params, boolean isExchange) {
        super(context);
        this.context =context;
        this.isExchange = isExchange;
        setLayoutParams(params);
        initView();
    }

    private void initView(){
        rootView = View.inflate(context, R.layout.adress_manager, null);
        addView(rootView);
        // Binding has to come before rgSex is used below and before loadAddress, whose reply
        // writes into the bound fields.
        ButterKnife.bind(this, rootView);
        // Keeps sex in step with the selection and colours the chosen option with color_2 and the
        // other with color_7.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_boy:
                        sex = 0;
                        rbBoy.setTextColor(getResources().getColor(R.color.color_2));
                        rbGirl.setTextColor(getResources().getColor(R.color.color_7));
                        break;
                    case R.id.rb_girl:
                        sex = 1;
                        rbBoy.setTextColor(getResources().getColor(R.color.color_7));
                        rbGirl.setTextColor(getResources().getColor(R.color.color_2));
                        break;
                }
            }
        });
        loadAddress();
    }

    public void setExchange(boolean isExchange){
        this.isExchange = isExchange;
    }

    /**
     * Asks the server for the current user's saved delivery info; the fingerprint is derived from
     * the user name and sent with it.
     */
    public void loadAddress(){
        Map<String, Object> paras = new HashMap<>();
        String token = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
        paras.put("UserName", Setting.loadUserInfo(context).UserName);
        paras.put("fingerPrint", token);
        String url =Setting.serverBaseUrl + "api/GetDeliveryInfo.aspx";
        NetworkUtils.request(context, url, paras, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String tag) {}

            @Override
            public void onSuccess(String response, String tag) {
                ReceiveAdressBean bean = AppIntents.parseJson(ReceiveAdressBean.class, response);
                // A reply that does not parse leaves the form untouched, with no message.
                if (bean == null){
                    return;
                }
                // A field is written only when the reply has text for it, so empty values leave
                // the current input in place.
                if (!TextUtils.isEmpty(bean.getDeliveryName())){
                    et_name.setText(bean.getDeliveryName());
                }
                // Any value other than 0 selects the girl option; for example, 2 checks rb_girl.
                sex = bean.getDeliverySex();
                if (sex == 0){
                    rgSex.check(rbBoy.getId());
                }else{
                    rgSex.check(rbGirl.getId());
                }
                if (!TextUtils.isEmpty(bean.getDeliveryPhone())){
                    etTel.setText(bean.getDeliveryPhone());
                }
                if (!TextUtils.isEmpty(bean.getDeliveryAddress())){
                    etAdress.setText(bean.getDeliveryAddress());
                }
                if (!TextUtils.isEmpty(bean.getDeliveryDoorPlate())){
                    etDoorNumber.setText(bean.getDeliveryDoorPlate());
                }
                if (!TextUtils.isEmpty(bean.getDeliveryPostalCode())){
                    etZipCode.setText(bean.getDeliveryPostalCode());
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFial, String response, String tag) {
                ToastUtils.show(R.string.net_error);
            }

            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * Stops at the first failing check and shows its toast. Name, phone, address, door number and
     * zip code must be non-empty, in that order, before the format checks run.
     */
    public void saveAddress(){
        if (TextUtils.isEmpty(et_name.getText())) {
            ToastUtils.show(getResources().getString(R.string.contact_can_not_null));
            return;
        }
        if (TextUtils.isEmpty(etTel.getText())) {
            ToastUtils.show(getResources().getString(R.string.input_phonenum));
            return;
        }
        if (TextUtils.isEmpty(etAdress.getText())) {
            ToastUtils.show(getResources().getString(R.string.address_can_not_null));
            return;
        }
        if (TextUtils.isEmpty(etDoorNumber.getText())) {
            ToastUtils.show(getResources().getString(R.string.doorid_can_not_null));
            return;
        }
        if (TextUtils.isEmpty(etZipCode.getText())) {
            ToastUtils.show(getResources().getString(R.string.zip_code_can_not_null));
            return;
        }
        // The phone text must pass StringUtils.isEmptyString, or the phone-error message is shown.
        if (!StringUtils.isEmptyString(etTel.getText().toString())) {
            ToastUtils.show(StringUtils.getString2(R.string.erroe_phone));
            return;
        }
        // checkLength is called with both bounds set to 6 and must return BETWEEN; any other
        // result rejects the zip code.
        if (StringUtils.checkLength(etZipCode.getText().toString(), 6, 6) != StringUtils.StringCode.BETWEEN){
            ToastUtils.show(getResources().getString(R.string.zip_code_error));
            return;
        }
        // Sends the same user name and fingerprint as loadAddress, plus every form field and the
        // current sex value.
        Map<String, Object> paras = new HashMap<>();
        String token = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
        paras.put("UserName", Setting.loadUserInfo(context).UserName);
        paras.put("fingerPrint", token);
        paras.put("Name", et_name.getText().toString());
        paras.put("Sex", sex);
        paras.put("Phone", etTel.getText().toString());
        paras.put("AddUress", etAdress.getText().toString());
        paras.put("DoorPlate", etDoorNumber.getText().toString());
        paras.put("PostalCode", etZipCode.getText().toString());
        String url =Setting.serverBaseUrl + "api/SetDeliveryInfo.aspx";
        NetworkUtils.request(context, url, paras, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String s) {
                // Created lazily here because onResponse sets the dialog to null after dismissing
                // it.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog();
                }
                loadingDialog.show(context, true);
            }

            @Override
            public void onSuccess(String response, String tag) {
                Common common = AppIntents.parseJson(Common.class, response);
                if (common == null){
                    return;
                }
                // Only success code 1 counts: listeners get the SUBMIT_ADDRESS event, and
                // isExchange is cleared so a later removal shows no failure toast.
                if (common.getSuccess() == 1){
                    EventBus.getDefault().post("SUBMIT_ADDRESS");
                    isExchange = false;
                    reportTag();
                }else{
                    ToastUtils.show(common.getMessage());
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFial, String response, String tag) {
                ToastUtils.show(R.string.net_error);
            }

            @Override
            public void onResponse(String response) {
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Only tv_save is bound to this handler, so the switch has a single case.
     */
    @OnClick(R.id.tv_save)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                saveAddress();
                break;
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (isExchange){
            ToastUtils.show(getResources().getString(R.string.exchange_fail));
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams newLayoutParams) {
        setLayoutParams(newLayoutParams);
        windowSettings = Setting.getBounds(newLayoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, newLayoutParams.width, newLayoutParams.height));
    }
}
