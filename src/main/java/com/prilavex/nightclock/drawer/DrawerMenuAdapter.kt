/*
 * Drives the navigation drawer list: a header row at position 0, followed by one row per title
 * from the array_menus resource. The titles are fixed at construction, and when the purchase flag
 * in Preferences is set, the first array entry is dropped. Each row shows its title with an icon
 * chosen by matching the title text. A tap hands that title string to SelectedItemListener, so the
 * receiver has to tell items apart by their text.
 */
package com.prilavex.nightclock.drawer

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.CustomTextview

class DrawerMenuAdapter(private val context: Context, private val listener: SelectedItemListener) : RecyclerView.Adapter<DrawerMenuAdapter.MenuViewHolder>() {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * MenuViewHolder.
     */
    private val header = 1
    private val item = 2
    private val menuItem = ArrayList<String>()

    init {
        var menuList = context.resources.getStringArray(R.array.array_menus)
        var prefKey1 = context.getString(R.string.prefKeyPurchase)
        var isPurchase = Preferences.getInstance()!!.getValue(prefKey1, false) as Boolean

        // With the purchase flag set, the first array entry is skipped, so an array of 8 titles
        // leaves 7; otherwise all 8 are kept.
        if (isPurchase == true) {
            for (i in menuList.indices) {
                if (i == 0) {
                    continue
                }
                menuItem.add(menuList.get(i))
            }
        } else {
            menuItem.addAll(menuList.asList())
        }
        // Inserts a header placeholder so that titles start at position 1, which makes
        // getItemCount 8 or 9 in the example above. The stored text is "null" and is never shown,
        // because position 0 is not bound.
        menuItem.add(0, null.toString())
    }

    override fun getItemCount(): Int = menuItem.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        if (viewType == header) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.nav_header_main, parent, false)
            return MenuViewHolder(view, viewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_menu_item, parent, false)
            return MenuViewHolder(view, viewType)
        }
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // Position 0 is the header row, which has no title or icon to fill.
        if (position == 0) {
            return
        }
        val itemMenu = menuItem.get(position)
        val tvMenuName = holder.itemView.findViewById<CustomTextview>(R.id.row_menu_item_tvDrawerItemName)
        tvMenuName.text = itemMenu
        val ivToolsIcon = holder.itemView.findViewById<ImageView>(R.id.row_menu_item_ivDrawerItem)

        // Titles are compared, ignoring case, with the localized menu strings; a title that
        // matches none of them gets no setImageResource call here.
        when {
            itemMenu.equals(context.getString(R.string.menu_donate),true) -> ivToolsIcon.setImageResource(R.drawable.ic_donation)
            itemMenu.equals(context.getString(R.string.menu_support_to_developer),true) -> ivToolsIcon.setImageResource(R.drawable.ic_support)
            itemMenu.equals(context.getString(R.string.menu_moreapp),true) -> ivToolsIcon.setImageResource(R.drawable.ic_more_app)
            itemMenu.equals(context.getString(R.string.menu_feedback),true) -> ivToolsIcon.setImageResource(R.drawable.ic_feedback)
            itemMenu.equals(context.getString(R.string.menu_contactus),true) -> ivToolsIcon.setImageResource(R.drawable.ic_contact_us)
            itemMenu.equals(context.getString(R.string.menu_share),true) -> ivToolsIcon.setImageResource(R.drawable.ic_share)
            itemMenu.equals(context.getString(R.string.menu_language),true) -> ivToolsIcon.setImageResource(R.drawable.ic_language)
        }

        val llContainer = holder.itemView.findViewById<LinearLayout>(R.id.row_menu_item_llDrawerItem)
        llContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener receives the title text rather than the adapter position.
                listener.onItemSelected(itemMenu)
            }

        })
    }

    /**
     * Only position 0 is the header; every other position is a menu row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return header
        } else {
            return item
        }
    }

    inner class MenuViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
        private var titleView: TextView? = null
        private var iconView: ImageView? = null
        private var layout: LinearLayout? = null

        init {
            // Only menu rows look up these views; for the header they stay null.
            if (viewType == item) {
                layout = view.findViewById<View>(R.id.row_menu_item_llDrawerItem) as LinearLayout
                titleView = view.findViewById<View>(R.id.row_menu_item_tvDrawerItemName) as TextView
                iconView = view.findViewById<View>(R.id.row_menu_item_ivDrawerItem) as ImageView
            }
        }
    }

    interface SelectedItemListener {
        fun onItemSelected(menuName: String)
    }

}
