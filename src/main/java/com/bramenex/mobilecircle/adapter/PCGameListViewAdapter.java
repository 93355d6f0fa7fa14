/*
 * Lists GameApp entries with an icon, name, description and a start button. Rows are reused
 * through a GameItemHolder kept in the view tag, and each bind installs a new start-button
 * listener that launches that row's game through the Launcher instance.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.GameApp;
import com.bramenex.mobilecircle.tool.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class PCGameListViewAdapter extends SafeAdapter {

   private Context context;

   private List<GameApp> games = new ArrayList<>();

   public PCGameListViewAdapter(Context context) {
      this.context = context;
   }

   @Override public int getCount() {
      return games.size();
   }

   /**
    * Returns the entry directly; an out-of-range position throws like List.get.
    */
   @Override public GameApp getItem(int position) {
      return games.get(position);
   }

   @Override public long getItemId(int position) {
      return position;
   }

   @Override public View getView(int position, View convertView, ViewGroup parent) {
      GameItemHolder holder;
      View v;
      if (convertView == null) {
         holder = new GameItemHolder();
         // Inflated with a null root, so the list supplies the row's layout params.
         v = View.inflate(context, R.layout.item_game_list, null);
         holder.logo = (ImageView) v.findViewById(R.id.iv_logo);
         holder.startButton = (Button) v.findViewById(R.id.btn_start);
         holder.description = (TextView) v.findViewById(R.id.tv_dec);
         holder.title = (TextView) v.findViewById(R.id.tv_title);
         v.setTag(holder);
      } else {
         v = convertView;
         holder = (GameItemHolder) v.getTag();
      }
      // A null entry skips all binding, so the row keeps whatever a recycled view last showed,
      // including its listener.
      if (games != null && games.get(position) != null) {
         final GameApp game = games.get(position);
         // The same colour resource serves as both placeholder and error image, so a missing icon
         // shows as a flat colour.
         GlideUtil.loadWithError(context, game.getIcon(), R.color.bg_line,
             R.color.bg_line, holder.logo);
         holder.title.setText(game.getName());
         holder.description.setText(game.getDes());
         // A fresh listener captures this row's game, so a recycled button launches the correct
         // entry.
         holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               // When no Launcher instance is returned, the tap does nothing.
               if (Launcher.getInstance(context) != null) {
                  Launcher.getInstance(context).launchGameApp(context, game);
               }
            }
         });
      }
      return v;
   }

   static class GameItemHolder {

      ImageView logo;
      Button startButton;
      TextView description;
      TextView title;
   }
}
