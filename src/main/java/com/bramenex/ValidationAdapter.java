package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramenex.mobilecircle.entity.Validation;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 验证消息 (好友-1，群-2) 的列表。状态 3 是待处理, 1 已同意, 2 已拒绝; showChecked 为 0 时显示勾选框。
 */
class ValidationAdapter extends SafeAdapter {
    private Context context;
    private List<Validation> validations = new ArrayList<Validation>();
    private int tabType;
    /** 每条消息上次显示时的状态, 用来看出哪条已处理 */
    private Map<Validation, Integer> shownStatus = new IdentityHashMap<Validation, Integer>();
    private boolean changed = false;

    ValidationAdapter(Context context) {
        this.context = context;
    }

    /**
     * 列表的内容复制过来; 同一条消息的状态跟上次不同时记下有改动
     */
    public void setValidations(List<Validation> list, int tabType) {
        this.tabType = tabType;
        validations.clear();
        if (list != null) {
            for (Validation validation : list) {
                Integer status = shownStatus.put(validation, validation.getStatus());
                if (status != null && status != validation.getStatus()) {
                    changed = true;
                }
            }
            validations.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** 是否有验证消息被同意或拒绝过 (好友或群列表因此变了) */
    public boolean isChanged() {
        return changed;
    }

    @Override
    public int getCount() {
        return validations.size();
    }

    @Override
    public Object getItem(int position) {
        return validations.get(position);
    }

    private class ViewHolder {
        CheckBox checkBox;
        MyImageView headView;
        TextView nameView;
        TextView messageView;
        TextView timeView;
        TextView statusView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.qq_validation_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.headView = (MyImageView) convertView.findViewById(R.id.iv_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.nameView.setTextSize(Setting.scaleMedium(12));
            holder.messageView.setTextSize(Setting.scaleMedium(10));
            holder.timeView.setTextSize(Setting.scaleMedium(8));
            holder.statusView.setTextSize(Setting.scaleMedium(10));
            // 点整行来勾选, 勾选框只显示状态
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Validation validation = validations.get(position);
        holder.checkBox.setVisibility(validation.getShowChecked() == 0 ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(validation.isChecked());
        holder.nameView.setText(TextUtils.isEmpty(validation.getNickName()) ? validation.getUserName() : validation.getNickName());
        String message = validation.getMessage() == null ? "" : validation.getMessage();
        if (tabType == 2 && !TextUtils.isEmpty(validation.getGroupNickName())) {
            message = "申请加入 " + validation.getGroupNickName() + (TextUtils.isEmpty(message) ? "" : "：" + message);
        }
        holder.messageView.setText(message);
        holder.timeView.setText(validation.getOperateTime());
        if (validation.getStatus() == 1) {
            holder.statusView.setText("已同意");
        } else if (validation.getStatus() == 2) {
            holder.statusView.setText("已拒绝");
        } else {
            holder.statusView.setText("");
        }
        GlideUtil.loadWithError(context, validation.getHeadImg(), R.drawable.qq_login, R.drawable.qq_login, holder.headView);
        return convertView;
    }
}
