/*
 * A list adapter that shows MenuItem objects as action-sheet rows, one per entry. getView builds a
 * row or reuses one, keeping a view holder in the view's tag, and the per-position enabled checks
 * follow each item's own state.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.telrario.officereader.R;

import java.util.List;
import java.util.Objects;

public final class MenuItemAdapter extends BaseAdapter {
   public final List menuItems;
   public final LayoutInflater inflater;

   @Override
   public final boolean areAllItemsEnabled() {
      return false;
   }

   @Override
   public final int getCount() {
      return this.menuItems.size();
   }

   @Override
   public final Object getItem(int position) {
      return (MenuItem) this.menuItems.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long)((MenuItem)this.menuItems.get(position)).getItemId();
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      MenuItem item = (MenuItem) this.menuItems.get(position);
      Drawable icon = item.getIcon();
      MenuItemViewHolder holder;
      if (convertView == null) {
         // The row is inflated with the parent for its layout params but not attached, because the
         // AdapterView adds the row itself.
         View itemView = this.inflater.inflate(R.layout.action_sheet_menu_item, parent, false);
         holder = new MenuItemViewHolder(Objects.requireNonNull(itemView));
         itemView.setTag(holder);
      } else {
         Object tag = convertView.getTag();
         // A recycled row must come from this adapter, so that its tag holds a MenuItemViewHolder.
         holder = (MenuItemViewHolder) tag;
      }

      TextView titleTextView = holder.title;
      ImageView iconImageView = holder.icon;
      iconImageView.setImageDrawable(icon);
      // GONE, unlike INVISIBLE, frees the icon's space, so items without an icon show their title
      // without a gap.
      iconImageView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
      titleTextView.setText(item.getTitle());
      titleTextView.setEnabled(item.isEnabled());
      return holder.itemView;
   }

   @Override
   public final boolean isEnabled(int position) {
      return ((MenuItem)this.menuItems.get(position)).isEnabled();
   }

   public MenuItemAdapter(ContextThemeWrapper contextThemeWrapper, List menuItems) {
      this.menuItems = menuItems;
      LayoutInflater layoutInflater = LayoutInflater.from(contextThemeWrapper);
      // Calling getClass on a null inflater throws NullPointerException here in the constructor
      // rather than later in getView.
      layoutInflater.getClass();
      this.inflater = layoutInflater;
   }
}
