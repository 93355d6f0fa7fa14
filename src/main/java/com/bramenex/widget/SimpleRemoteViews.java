/*
 * Carries a layout resource id and an ordered list of actions through a Parcel, then replays them
 * on a freshly inflated view. The parcel holds the layout id, the action count, then each action
 * as an int tag followed by that action's own fields. Each action's writeToParcel writes its tag
 * first; the Parcel constructor reads the tag and lets createAction build the matching action from
 * the rest. inflateView inflates the layout and applies the actions in list order, each finding
 * its target by view id.
 */
package com.bramenex.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;

import com.sollanix.control.MyImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 可序列化的简化版远程视图：按布局 id 填充视图后依次应用各个动作
 */
public class SimpleRemoteViews implements Parcelable {
    /**
     * Null when the parcel carried no actions; writeToParcel and applyActions both treat null as
     * empty.
     */
    protected ArrayList<Action> actions;
    private int layoutId;

    /**
     * Reads fields in the same order writeToParcel writes them. An unknown tag throws
     * ActionException, because the reader cannot tell how many bytes that action occupies.
     */
    public SimpleRemoteViews(Parcel parcel) {
        this.layoutId = parcel.readInt();
        int actionCount = parcel.readInt();
        if (actionCount > 0) {
            actions = new ArrayList<>(actionCount);
            for (int i = 0; i < actionCount; i++) {
                int t = parcel.readInt();
                Action action = createAction(t, parcel);
                if (action == null) {
                    throw new ActionException("Tag " + t + " not found");
                } else {
                    actions.add(action);
                }
            }
        }
    }

    /**
     * Tags 1, 2, 3 and 5 map to the four action types. Subclasses can override this to add tags;
     * returning null makes the constructor throw.
     */
    protected Action createAction(int tag, Parcel in) {
        switch (tag) {
            case ReflectionAction.TAG:
                return new ReflectionAction(in);
            case SetOnClickPendingIntent.TAG:
                return new SetOnClickPendingIntent(in);
            case SetDrawableParameters.TAG:
                return new SetDrawableParameters(in);
            case SetLayoutSize.TAG:
                return new SetLayoutSize(in);
        }
        return null;
    }

    /**
     * Parcelable requires this so a SimpleRemoteViews can be read back from a Parcel.
     */
    public static final Parcelable.Creator<SimpleRemoteViews> CREATOR = new Parcelable.Creator<SimpleRemoteViews>()
    {
        public SimpleRemoteViews createFromParcel(Parcel parcel) {
            return new SimpleRemoteViews(parcel);
        }
        public SimpleRemoteViews[] newArray(int size) {
            return new SimpleRemoteViews[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layoutId);
        // A null list is written as a count of 0, which the reader turns back into null.
        int size = actions != null ? actions.size() : 0;
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            Action a = actions.get(i);
            a.writeToParcel(dest, 0);
        }
    }

    public View inflateView(Context context, ViewGroup container) {
        // With a non-null container, inflate attaches the layout and returns the container itself,
        // so actions look up their ids within the whole container. With a null container it
        // returns the layout root.
        View v = LayoutInflater.from(context).inflate(layoutId, container);
        applyActions(v);
        return v;
    }

    /**
     * Applies actions in list order, so a later action on the same view overrides an earlier one.
     * An ActionException stops the remaining actions and propagates. An OutOfMemoryError also
     * stops them, triggers a garbage collection and is swallowed.
     */
    private void applyActions(View view) {
        try {
            if (actions != null) {
                int count = actions.size();
                for (int i = 0; i < count; i++) {
                    Action a = actions.get(i);
                    a.apply(view);
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Unchecked, so apply and the Parcel constructor can throw it without declaring it.
     */
    public static class ActionException extends RuntimeException {
        private static final long serialVersionUID = 4846278673349592851L;

        public ActionException(Exception cause) {
            super(cause);
        }

        public ActionException(String message) {
            super(message);
        }
    }

    /**
     * Each subclass must write its own tag first in writeToParcel, because the reader dispatches
     * on that tag before the subclass constructor reads the remaining fields.
     */
    protected abstract static class Action implements Parcelable {

        public abstract void apply(View view) throws ActionException;

        @Override
        public int describeContents() {
            return 0;
        }
    }

    protected class ReflectionAction extends
            Action {
        /**
         * After the tag, the parcel holds viewId, methodName, type and value in that order. type
         * picks both how value is encoded and the setter's parameter type.
         */
        Object value;
        int viewId;
        int type;
        String methodName;

        protected static final int TAG = 2;

        // 参数值的类型编号
        static final int BOOLEAN = 1;
        static final int BYTE = 2;
        static final int SHORT = 3;
        static final int INT = 4;
        static final int LONG = 5;
        static final int FLOAT = 6;
        static final int DOUBLE = 7;
        static final int CHAR = 8;
        static final int STRING = 9;
        static final int CHAR_SEQUENCE = 10;
        static final int URI = 11;
        static final int BITMAP = 12;
        static final int BUNDLE = 13;

        ReflectionAction(Parcel in) {
            viewId = in.readInt();
            methodName = in.readString();
            type = in.readInt();
            readValue(in);
        }

        /**
         * Reads value in the format writeValue uses. Booleans, shorts and chars travel as ints and
         * are narrowed back; a char 'A' is written as 65 and read as (char) 65. An unknown type
         * reads nothing and leaves value null.
         */
        protected void readValue(Parcel in) {
            switch (type) {
                case BOOLEAN:
                    value = in.readInt() != 0;
                    break;
                case BYTE:
                    value = in.readByte();
                    break;
                case SHORT:
                    value = (short) in.readInt();
                    break;
                case INT:
                    value = in.readInt();
                    break;
                case LONG:
                    value = in.readLong();
                    break;
                case FLOAT:
                    value = in.readFloat();
                    break;
                case DOUBLE:
                    value = in.readDouble();
                    break;
                case CHAR:
                    value = (char) in.readInt();
                    break;
                case STRING:
                    value = in.readString();
                    break;
                case CHAR_SEQUENCE:
                    value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                    break;
                case URI:
                    value = Uri.CREATOR.createFromParcel(in);
                    break;
                case BITMAP:
                    value = Bitmap.CREATOR.createFromParcel(in);
                    break;
                case BUNDLE:
                    value = in.readBundle();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(getTag());
            dest.writeInt(viewId);
            dest.writeString(methodName);
            dest.writeInt(type);
            writeValue(dest, flags);
        }

        /**
         * Casts value to the boxed type that type names, so value must hold exactly that box, for
         * example an Integer for INT.
         */
        protected void writeValue(Parcel out, int flags) {
            switch (type) {
                case BOOLEAN:
                    out.writeInt((Boolean) value ? 1 : 0);
                    break;
                case BYTE:
                    out.writeByte((Byte) value);
                    break;
                case SHORT:
                    out.writeInt((Short) value);
                    break;
                case INT:
                    out.writeInt((Integer) value);
                    break;
                case LONG:
                    out.writeLong((Long) value);
                    break;
                case FLOAT:
                    out.writeFloat((Float) value);
                    break;
                case DOUBLE:
                    out.writeDouble((Double) value);
                    break;
                case CHAR:
                    out.writeInt((Character) value);
                    break;
                case STRING:
                    out.writeString((String) value);
                    break;
                case CHAR_SEQUENCE:
                    TextUtils.writeToParcel((CharSequence) value, out, flags);
                    break;
                case URI:
                    ((Uri) value).writeToParcel(out, flags);
                    break;
                case BITMAP:
                    ((Bitmap) value).writeToParcel(out, flags);
                    break;
                case BUNDLE:
                    out.writeBundle((Bundle) value);
                    break;
                default:
                    break;
            }
        }

        /**
         * Finds the target view, maps type to a parameter class and looks up a public method of
         * that name taking exactly that one parameter. The method must carry RemotableViewMethod
         * and is invoked with getValue. Each failure becomes an ActionException, including an
         * exception thrown inside the setter.
         */
        public void apply(View view) {
            View v = view.findViewById(viewId);
            if (v == null) {
                throw new ActionException("can't find view: 0x"
                        + Integer.toHexString(viewId));
            }
            Class param = getParameterType();
            if (param == null) {
                throw new ActionException("bad type: " + type);
            }
            Class klass = v.getClass();
            Method method;
            try {
                // Primitive types map to their primitive class, e.g. INT to int.class, so only a
                // setter declared with int matches, not one taking Integer; invoke unboxes the
                // stored Integer.
                method = klass.getMethod(methodName, getParameterType());
            } catch (NoSuchMethodException ex) {
                throw new ActionException("view: " + klass.getName()
                        + " doesn't have method: " + methodName + "("
                        + param.getName() + ")");
            }
            // Only setters marked with RemotableViewMethod may be called, which limits the methods
            // a parcel can reach.
            if (!method.isAnnotationPresent(RemotableViewMethod.class)) {
                throw new ActionException("view: " + klass.getName()
                        + " can't use method with RemoteViews: " + methodName + "("
                        + param.getName() + ")");
            }
            try {
                method.invoke(v, getValue(view.getContext()));
            } catch (Exception ex) {
                throw new ActionException(ex);
            }
        }


        /**
         * Hook for subclasses to compute the argument from the context; here it returns the value
         * read from the parcel unchanged.
         */
        protected Object getValue(Context context) {
            return value;
        }

        private Class<?> getParameterType() {
            switch (type) {
                case BOOLEAN:
                    return Boolean.TYPE;
                case BYTE:
                    return Byte.TYPE;
                case SHORT:
                    return Short.TYPE;
                case INT:
                    return Integer.TYPE;
                case LONG:
                    return Long.TYPE;
                case FLOAT:
                    return Float.TYPE;
                case DOUBLE:
                    return Double.TYPE;
                case CHAR:
                    return Character.TYPE;
                case STRING:
                    return String.class;
                case CHAR_SEQUENCE:
                    return CharSequence.class;
                case URI:
                    return Uri.class;
                case BITMAP:
                    return Bitmap.class;
                case BUNDLE:
                    return Bundle.class;
                default:
                    return null;
            }
        }

        /**
         * Overridable, so a subclass writes its own tag and is rebuilt by its own createAction
         * case.
         */
        protected int getTag() {
            return TAG;
        }
    }

    protected class SetOnClickPendingIntent extends
            Action {
        /**
         * After the tag, the parcel holds viewId, then the PendingIntent as written by
         * writePendingIntentOrNullToParcel, which also accepts null.
         */
        PendingIntent pendingIntent;
        int viewId;
        protected static final int TAG = 1;

        public SetOnClickPendingIntent(Parcel in) {
            viewId = in.readInt();
            pendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(in);
        }

        /**
         * Does nothing when the view is missing or the intent is null, whereas ReflectionAction
         * throws for a missing view.
         */
        public void apply(View view) {
            View view1 = view.findViewById(viewId);
            if ((view1 != null) && (pendingIntent != null)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        // Find target view location in screen coordinates and
                        // fill into PendingIntent before sending.
                        int location[] = new int[2];
                        // A view at screen (100, 200) sized 80×60 gives source bounds (100, 200,
                        // 180, 260) on the fill-in intent.
                        v.getLocationOnScreen(location);
                        Rect srcRect = new Rect();
                        srcRect.left = location[0];
                        srcRect.top = location[1];
                        srcRect.right = srcRect.left + v.getWidth();
                        srcRect.bottom = srcRect.top + v.getHeight();
                        final Intent intent = new Intent();
                        intent.setSourceBounds(srcRect);
                        try {
                            // The empty intent only adds source bounds to the PendingIntent's own
                            // intent. A cancelled PendingIntent is ignored, so the click then does
                            // nothing.
                            pendingIntent.send(v.getContext(), 0, intent, null, null);
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }

                };
                view1.setOnClickListener(listener);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(TAG);
            dest.writeInt(viewId);
            PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, dest);

        }
    }

    private class SetLayoutSize extends Action {
        protected static final int TAG = 5;
        /**
         * After the tag, the parcel holds viewId, dimension and size in that order.
         */
        private int viewId;
        private int dimension;
        private int size;

        public SetLayoutSize(Parcel in) {
            viewId = in.readInt();
            dimension = in.readInt();
            size = in.readInt();
        }

        @Override
        public void apply(View root) throws ActionException {
            View target = root.findViewById(viewId);
            if (target != null) {
                android.view.ViewGroup.LayoutParams params = target
                        .getLayoutParams();
                // dimension 1 sets the width and any other value sets the height; size is assigned
                // as it is.
                if (dimension == 1) {
                    params.width = size;
                } else {
                    params.height = size;
                }
                // setLayoutParams makes the view request a new layout with the changed size.
                target.setLayoutParams(params);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(TAG);
            dest.writeInt(viewId);
            dest.writeInt(dimension);
            dest.writeInt(size);
        }
    }

    private class SetDrawableParameters extends Action {
        /**
         * alpha, colorFilter and level use -1 to mean leave unchanged; a null filterMode means no
         * color filter is applied.
         */
        private int alpha;
        private int colorFilter;
        private PorterDuff.Mode filterMode;
        private int level;
        private int viewId;
        boolean useBackground;
        protected static final int TAG = 3;

        public SetDrawableParameters(Parcel in) {
            viewId = in.readInt();
            useBackground = in.readInt() != 0;
            alpha = in.readInt();
            colorFilter = in.readInt();
            // A flag int tells whether a mode name follows. SRC_ATOP is written as the string
            // "SRC_ATOP" and restored with valueOf.
            boolean hasFilter = (in.readInt() != 0);
            if (hasFilter) {
                filterMode = PorterDuff.Mode.valueOf(in.readString());
            } else {
                filterMode = null;
            }
            level = in.readInt();
        }

        public void apply(View root) {
            View target = root.findViewById(viewId);
            if (target == null)
                return;
            Drawable targetDrawable = null;
            // useBackground selects the view's background. Otherwise only a MyImageView target
            // supplies a drawable, and any other view is left untouched.
            if (useBackground) {
                targetDrawable = target.getBackground();
            } else if (target instanceof MyImageView) {
                MyImageView v = (MyImageView) target;
                targetDrawable = v.getDrawable();
            }
            if ((targetDrawable != null)) {
                if (alpha != -1) {
                    targetDrawable.setAlpha(alpha);
                }
                // A color filter needs both a color other than -1 and a mode.
                if ((colorFilter != -1) && (filterMode != null)) {
                    targetDrawable.setColorFilter(colorFilter, filterMode);
                }
                if (level != -1) {
                    targetDrawable.setLevel(level);
                }
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(TAG);
            dest.writeInt(viewId);
            dest.writeInt(useBackground ? 1 : 0);
            dest.writeInt(alpha);
            dest.writeInt(colorFilter);
            if (filterMode != null) {
                dest.writeInt(1);
                dest.writeString(filterMode.toString());
            } else {
                dest.writeInt(0);
            }
            dest.writeInt(level);
        }

    }
}
