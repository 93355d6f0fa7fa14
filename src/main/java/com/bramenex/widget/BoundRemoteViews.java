/*
 * RemoteViews subclass that adds two parcelable actions. BindingAction feeds a reflected setter
 * from a Cursor column, and SetBoundOnClickIntent sends a PendingIntent carrying a column value as
 * an extra. bind reads every cursor row once into RowData and setPosition picks the row.
 * applyActions then runs only those two action kinds against a view, so one template can be filled
 * row by row. unbind recycles cached bitmaps and drops the data.
 */
package com.bramenex.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RemoteViews whose bound actions take their values from the rows of a {@link Cursor}.
 */
public class BoundRemoteViews extends SimpleRemoteViews {
    /**
     * Null until bind and again after unbind; getValue on the bound actions needs it set.
     */
    private RowData rowData;
    /**
     * Row index read by BindingAction.getValue and captured by each click listener when apply
     * runs; it is 0 until setPosition is called.
     */
    private int position;

    @SuppressWarnings("unused")
    public BoundRemoteViews(Parcel parcel) {
        super(parcel);
    }

    /**
     * Binds the RemoteViews with the information retrieved from a {@link Cursor}.
     *
     * @param cursor  to retrieve data from.
     * @param context that RemoteViews going to work on.
     */
    public void bind(Cursor cursor, Context context) {
        // Reads the whole cursor now. An earlier RowData is replaced, not released, so call unbind
        // first to recycle its bitmaps.
        rowData = new RowData(cursor, context);
    }

    /**
     * Number of cached rows; 0 when unbound or when the cursor was empty.
     */
    public int getCount() {
        return null != rowData ? rowData.rows.size() : 0;
    }

    public void unbind() {
        if (null != rowData) {
            rowData.release();
        }
        rowData = null;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    @Override
    protected Action createAction(int tag, Parcel parcel) {
        // 99 and 100 are the tags the two bound actions write for themselves; any other tag goes
        // to the superclass.
        if (tag == 99) {
            return new BindingAction(parcel);
        } else if (tag == 100) {
            return new SetBoundOnClickIntent(parcel);
        }

        return super.createAction(tag, parcel);
    }

    /**
     * Applies only the bound actions, in list order, and skips all others. Values and click rows
     * come from the position last given to setPosition.
     */
    public void applyActions(View view) {
        try {
            if (null != actions) {
                final int count = actions.size();
                for (int i = 0; i < count; i++) {
                    Action a = actions.get(i);
                    if (a instanceof BindingAction || a instanceof SetBoundOnClickIntent) {
                        a.apply(view);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Click action whose listener sends pendingIntent with one extra: key maps to the string from
     * columnIndex for the listener's row.
     */
    protected class SetBoundOnClickIntent extends Action {
        private final int viewId;
        private final String key;
        private final int columnIndex;
        private final PendingIntent pendingIntent;

        public SetBoundOnClickIntent(Parcel parcel) {
            viewId = parcel.readInt();
            key = parcel.readString();
            columnIndex = parcel.readInt();
            pendingIntent = PendingIntent.CREATOR.createFromParcel(parcel);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the tag first, matching createAction, then the fields in the order the
            // constructor reads them, with the PendingIntent last.
            dest.writeInt(100);
            dest.writeInt(viewId);
            dest.writeString(key);
            dest.writeInt(columnIndex);
            pendingIntent.writeToParcel(dest, 0);
        }

        @Override
        public void apply(View root) {
            final View target = root.findViewById(viewId);
            if (null == target || null == pendingIntent)
                return;

            // position is copied now, so each view keeps the row that was current when apply ran,
            // even after setPosition changes it.
            target.setOnClickListener(new RowClickListener(position));
        }

        /**
         * Reads from the cursor's current row; RowData calls it once per row while walking the
         * cursor.
         */
        public String getText(Cursor cursor) {
            return cursor.getString(columnIndex);
        }

        private class RowClickListener implements View.OnClickListener {
            private final int rowIndex;

            public RowClickListener(int rowIndex) {
                this.rowIndex = rowIndex;
            }

            protected void fillExtra(Intent intent) {
                final RowData data = rowData;
                String extra = null;
                // If the data is unbound or the row index is outside 0..size-1, extra stays null,
                // and the key is still put with a null value.
                if (null != data && rowIndex >= 0 && rowIndex < data.rows.size()) {
                    // The cast holds because RowData stores getText's cursor string for this
                    // action; a null value falls back to the null default in defaultValues.
                    extra = (String) data.getValue(rowIndex, SetBoundOnClickIntent.this);
                }

                intent.putExtra(key, extra);
            }

            @Override
            public void onClick(View v) {
                final int[] pos = new int[2];
                v.getLocationOnScreen(pos);

                // Source bounds are the view's screen rectangle: a view at (100, 200) sized 50 by
                // 30 gives left 100, top 200, right 150, bottom 230.
                final Rect rect = new Rect();
                rect.left = pos[0];
                rect.top = pos[1];
                rect.right = rect.left + v.getWidth();
                rect.bottom = rect.top + v.getHeight();

                final Intent i = new Intent();
                i.setSourceBounds(rect);

                fillExtra(i);

                try {
                    // The new Intent fills in the PendingIntent's base intent; a cancelled
                    // PendingIntent is caught and ignored.
                    pendingIntent.send(v.getContext(), 0, i, null, null);
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
    }

    /**
     * Reflection action whose value comes from the bound row rather than the parcel; writeValue
     * and readValue carry only the column index and a fallback resource id.
     */
    protected class BindingAction extends ReflectionAction {
        /**
         * Cursor column the value of each row is read from.
         */
        private int columnIndex;
        private int resourceId;

        public BindingAction(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected void readValue(Parcel parcel) {
            columnIndex = parcel.readInt();
            resourceId = parcel.readInt();
        }

        /**
         * Fallback value shared by all rows: type 9 or 10 loads a string resource, 12 decodes a
         * bitmap resource, and any other type or a failing lookup gives null.
         */
        public Object resolveResource(Context context) {
            Object value;
            try {
                switch (type) {
                    case 9:
                    case 10: {
                        value = context.getString(resourceId);
                        break;
                    }
                    case 12: {
                        value = BitmapFactory.decodeResource(context.getResources(), resourceId);
                        break;
                    }
                    default: {
                        value = null;
                        break;
                    }
                }
            } catch (Exception ignored) {
                value = null;
            }

            return value;
        }

        @Override
        protected void writeValue(Parcel parcel, int flags) {
            parcel.writeInt(columnIndex);
            parcel.writeInt(resourceId);
        }

        @Override
        protected Object getValue(Context root) {
            // Needs bind first and a position within 0..getCount()-1; a null row value falls back
            // to the default from resolveResource.
            return rowData.getValue(position, this);
        }

        /**
         * Converts the current row's column by type. 2 and 3 narrow an int to byte and short; 4 to
         * 7 read int, long, float and double; 8 takes the first character of the string; 9 and 10
         * take the string; 11 parses a Uri; 12 decodes a blob to a Bitmap.
         */
        public Object readValue(Cursor cursor, Context context) {
            Object value;

            try {
                switch (type) {
                    case 2: {
                        value = (byte) cursor.getInt(this.columnIndex);
                        break;
                    }
                    case 3: {
                        value = (short) cursor.getInt(this.columnIndex);
                        break;
                    }
                    case 4: {
                        value = cursor.getInt(this.columnIndex);
                        break;
                    }
                    case 5: {
                        value = cursor.getLong(this.columnIndex);
                        break;
                    }
                    case 6: {
                        value = cursor.getFloat(this.columnIndex);
                        break;
                    }
                    case 7: {
                        value = cursor.getDouble(this.columnIndex);
                        break;
                    }
                    case 8: {
                        // An empty or null string throws here and, like any exception in this
                        // switch, yields null, which later selects the default value.
                        value = cursor.getString(this.columnIndex).charAt(0);
                        break;
                    }
                    case 9:
                    case 10: {
                        value = cursor.getString(this.columnIndex);
                        break;
                    }
                    case 11: {
                        value = Uri.parse(cursor.getString(this.columnIndex));
                        break;
                    }
                    case 12: {
                        byte[] data = cursor.getBlob(this.columnIndex);
                        // A null blob throws on data.length and gives null; a blob that does not
                        // decode also gives null.
                        value = BitmapFactory.decodeByteArray(data, 0, data.length);
                        break;
                    }
                    default: {
                        value = null;
                        break;
                    }
                }
            } catch (Exception ignored) {
                value = null;
            }

            return value;
        }

        @Override
        public void apply(View root) {
            super.apply(root);
        }

        @Override
        protected int getTag() {
            // Must equal the tag createAction maps to BindingAction.
            return 99;
        }

    }

    /**
     * RowData retrieves the data according to field map from {@link Cursor}
     * and holds them for future setting them into the views.
     */
    class RowData {
        /**
         * One map per cursor row, in cursor order, keyed by action instance.
         */
        final ArrayList<HashMap<Action, Object>> rows;
        /**
         * Fallback per action: the resolved resource for a BindingAction, null for a
         * SetBoundOnClickIntent.
         */
        final HashMap<Action, Object> defaultValues;

        public RowData(Cursor cursor, Context context) {
            rows = new ArrayList<>(cursor.getCount());
            defaultValues = new HashMap<>();

            // Reads the outer view's actions list; only the two bound action kinds get entries.
            ArrayList<Action> actions = BoundRemoteViews.this.actions;

            // Store Resource Actions, cause they are constants for all rows.
            for (int i = 0; i < actions.size(); ++i) {
                Object info;
                Action action = actions.get(i);
                if (action instanceof BindingAction) {
                    BindingAction bindingAction = (BindingAction) action;
                    info = bindingAction.resolveResource(context);
                    defaultValues.put(action, info);
                } else if (action instanceof SetBoundOnClickIntent) {
                    defaultValues.put(action, null);
                }
            }

            // Loop through whole cursor, and cache the info.
            cursor.moveToFirst();
            // After moveToFirst, an empty cursor is already past the end, so rows stays empty;
            // either way the cursor is left after its last row.
            while (!cursor.isAfterLast()) {
                HashMap<Action, Object> info = new HashMap<>();
                for (int i = 0; i < actions.size(); ++i) {
                    Action action = actions.get(i);
                    if (action instanceof BindingAction) {
                        BindingAction bindingAction = (BindingAction) action;
                        info.put(action, bindingAction.readValue(cursor, context));
                    } else if (action instanceof SetBoundOnClickIntent) {
                        SetBoundOnClickIntent bindingAction = (SetBoundOnClickIntent) action;
                        info.put(action, bindingAction.getText(cursor));
                    }
                }

                rows.add(info);
                cursor.moveToNext();
            }
        }

        public Object getValue(int position, Action action) {
            final HashMap<Action, Object> info = rows.get(position);
            // Example: a type 9 action whose column is null on this row yields null, so the string
            // resource from defaultValues is returned instead. A position out of range throws from
            // rows.get.
            Object value = info.containsKey(action) ? info.get(action) : null;
            if (null == value) {
                value = defaultValues.get(action);
            }
            return value;
        }

        /**
         * Recycles every Bitmap value before emptying the map, so no view may draw those bitmaps
         * afterwards.
         */
        private void clearRow(HashMap<Action, Object> info) {
            Object value;
            for (Action action : info.keySet()) {
                value = info.get(action);
                if (value instanceof Bitmap) {
                    ((Bitmap) value).recycle();
                }
            }
            info.clear();
        }

        /**
         * Releases all rows and then the defaults, leaving rows empty, so getValue cannot be used
         * after this.
         */
        public void release() {
            for (HashMap<Action, Object> info : rows) {
                clearRow(info);
            }
            rows.clear();

            clearRow(defaultValues);
        }
    }

    /**
     * Rebuilds a BoundRemoteViews from a parcel through the parcel constructor, as Parcelable
     * requires.
     */
    public static final Parcelable.Creator<BoundRemoteViews> CREATOR = new Parcelable.Creator<BoundRemoteViews>() {
        /**
         * Create a BoundRemoteViews instance from the Parcel
         */
        @Override
        public BoundRemoteViews createFromParcel(Parcel parcel) {
            return new BoundRemoteViews(parcel);
        }

        @Override
        public BoundRemoteViews[] newArray(int size) {
            return new BoundRemoteViews[size];
        }
    };
}
