/*
 * Pages a mutable list of quotations for an Android list view: showPage copies one page's slice of
 * items into pageItems, and getCount, getItem and getView read only that slice. toggleItem and
 * setItemsPerPage recompute pageCount, clamp currentPage, then re-slice with showPage and
 * invalidate the view. updateQuotes edits prices in place without re-slicing. quoteMap is a
 * symbol-keyed index of items that the constructor and toggleItem rebuild. getView renders the
 * changed field as a signed percentage whose color depends on colorMode.
 */
package app.floating

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.telsadex.idcw.dz.R
import model.Quotation

/**
 * Shows a list of quotations one page at a time. items holds every entry and pageItems holds only
 * the current page's slice, which is what the view reads. Pages are numbered from 1.
 */
internal class FloatingAdapter(
        private val context: Context,
        val items: MutableList<Quotation>?,
        private val defaultItemsPerPage: Int,
        pageCount: Int,
        colorMode: Int
) : BaseAdapter() {
    var currentPage: Int = 1
        private set
    var pageCount: Int = pageCount
        private set
    /**
     * With 1, rises are green and falls or zero red; any other value swaps the two.
     */
    private var colorMode: Int = colorMode
    private var itemsPerPage: Int = defaultItemsPerPage
    private val inflater: LayoutInflater

    /**
     * quoteMap and pageItems are declared above the init block so they already exist when init
     * calls showPage and rebuildCache; declared below it, they would still be unset during those
     * calls.
     */
    val quoteMap = LinkedHashMap<String, Quotation>()
    val pageItems = ArrayList<Quotation>()


    /**
     * A pageCount of 0 is raised to 1 so there is always a page to show.
     */
    init {
        if (this.pageCount == 0) {
            this.pageCount = 1
        }
        inflater = LayoutInflater.from(context)
        showPage(currentPage)
        // 初始化缓存
        rebuildCache()
    }

    inner class ViewHolder {
        lateinit var tvSymbol: TextView
        lateinit var tvPrice: TextView
        lateinit var tvChanged: TextView
    }

    // 重建缓存
    private fun rebuildCache() {
        quoteMap.clear()
        // All null symbols share one fallback key, and with duplicate symbols the later entry
        // overwrites the earlier one.
        items?.forEach { quoteMap[it.symbol ?: ""] = it }
    }

    // 添加或删除条目，并同步更新缓存
    fun toggleItem(quotation: Quotation) {
        // A matching symbol removes every entry with that symbol; otherwise the quotation is
        // appended at the end.
        val existing = items?.find { it.symbol == quotation.symbol }
        if (existing != null) {
            items?.removeIf { it.symbol == quotation.symbol }
        } else {
            items?.add(quotation)
        }

        rebuildCache() // 重建映射表
        // pageCount is the rounded-up quotient, at least 1: 7 items at 3 per page give 7 / 3 = 2
        // plus 1 for the remainder, so 3 pages; dropping to 6 items gives 2 pages and moves a
        // reader on page 3 back to page 2.
        pageCount = (items?.size ?: 0) / itemsPerPage
        if ((items?.size ?: 0) % itemsPerPage > 0) pageCount++
        if (pageCount == 0) pageCount = 1
        if (currentPage > pageCount && pageCount > 0) currentPage = pageCount

        Log.e("TTT", "addOrDeleteItem..." + quotation.symbol + "--" + (items?.size ?: 0) + "--" + currentPage + "--" + pageCount)

        showPage(currentPage)
        notifyDataSetInvalidated()
    }


    /**
     * The entry is removed, then reinserted. When it moves down, the target shifts back by one
     * because the removal closed the gap: oldIndex 1, newIndex 4 inserts at index 3. The size is
     * unchanged, so pageCount is not recomputed; an unknown symbol leaves the list as it was.
     */
    fun moveItem(symbol: String, oldIndex: Int, newIndex: Int) {
        val quotation = items?.find { it.symbol == symbol }
        if (quotation != null) {
            items?.removeIf { it.symbol == symbol }
        }

        when {
            newIndex == 0 -> if (quotation != null) items?.add(0, quotation)
            newIndex <= oldIndex -> if (quotation != null) items?.add(newIndex, quotation)
            newIndex > oldIndex -> if (quotation != null) items?.add(newIndex - 1, quotation)
        }

        showPage(currentPage)
    }

    /**
     * 获取适配器显示的元素数量
     *
     * @return 适配器显示的视图数量
     */
    override fun getCount(): Int {
        // The cap matters because setFullPage changes itemsPerPage without re-slicing: a
        // three-entry page switched to one item shows only its first entry.
        val size = pageItems.size
        return if (itemsPerPage > size) size else itemsPerPage
    }

    /**
     * 获取指定位置的元素
     *
     * @param position 指定位置
     * @return 指定位置的元素
     */
    override fun getItem(position: Int): Quotation = pageItems[position]

    /**
     * 获取当前页显示的元素
     */
    fun getVisibleItems(): List<Quotation> = pageItems

    /**
     * 获取item的id
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * 获取指定位置的元素的显示视图对象
     *
     * @param position    指定位置
     * @param convertView 可再利用的视图；如果没有可再利用的视图，返回null
     * @param parent      父容器
     * @return 指定位置元素的视图
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView
        if (view == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.layout_floating_item, null, false)

            holder.tvSymbol = view.findViewById<TextView>(R.id.tvSymbol)
            holder.tvPrice = view.findViewById<TextView>(R.id.tvPrice)
            holder.tvChanged = view.findViewById<TextView>(R.id.tvChanged)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        val quotation = pageItems[position]
        // changed is a fraction string scaled to a percentage; "--", "null", empty or null count
        // as 0. Example: "0.0123" gives about 1.23, truncated by formatValue to "1.23" and shown
        // as "+1.23%".
        val percent = if (quotation.changed == "--" || quotation.changed ?: "0" == "null" || (quotation.changed ?: "0").isEmpty()) {
            0.0f
        } else {
            java.lang.Float.valueOf(quotation.changed ?: "0") * 100
        }
        var changed = formatValue(percent, 2) + "%"
        var color: Int
        // Zero shares the falling color; only a strictly positive change gets the plus sign and
        // the other color.
        color = if (colorMode == 1) Color.RED else Color.GREEN
        if (percent > 0) {
            changed = "+" + formatValue(percent, 2) + "%"
            color = if (colorMode == 1) Color.GREEN else Color.RED
        }

        holder.tvSymbol.text = quotation.symbol
        holder.tvPrice.text = quotation.price
        holder.tvPrice.setTextColor(color)
        holder.tvChanged.text = changed
        holder.tvChanged.setTextColor(color)
        return view
    }

    /**
     * 设置每页显示条数
     */
    fun setItemsPerPage(itemsPerPage: Int) {
        this.itemsPerPage = itemsPerPage
        // A non-positive itemsPerPage yields count 0, which leaves pageCount at 1 and currentPage
        // untouched.
        var count = if (this.itemsPerPage > 0) (items?.size ?: 0) / this.itemsPerPage else 0
        if (this.itemsPerPage > 0 && (items?.size ?: 0) % this.itemsPerPage > 0) {
            count += 1
        }
        pageCount = count
        if (pageCount == 0) {
            pageCount = 1
        }
        /**当前页数不能大于总页数**/
        if (currentPage > count && count > 0) {
            currentPage = count
        }
        showPage(currentPage)
        notifyDataSetInvalidated()
    }

    /**
     * 设置颜色模式
     */
    fun setColorMode(colorMode: Int) {
        this.colorMode = colorMode
        notifyDataSetInvalidated()
    }

    /**
     * 全页显示或者仅显示一条
     */
    fun setFullPage(isFullPage: Boolean) {
        // Only itemsPerPage changes: pageItems and pageCount stay as the last showPage left them,
        // and getCount trims the visible rows.
        itemsPerPage = if (isFullPage) defaultItemsPerPage else 1
        notifyDataSetInvalidated()
    }

    // 按位数格式化数值：len为正时保留len位小数，为负时将末尾|len|位整数置零
    private fun formatValue(value: Any, len: Int): String {
        if (value == "--") {
            return "--"
        }
        var result = ""
        if (len >= 100) {
            result = value.toString()
        } else {
            result = value.toString()
            // Digits are cut, not rounded: with len 2, "3.14159" becomes "3.14", "3.1" becomes
            // "3.10" and "3" becomes "3.00".
            if (len > 0) {
                if (result.contains(".")) {
                    val split = result.split(".").toTypedArray()
                    val frontValue = split[0]
                    var afterValue = split[1]
                    if (afterValue.length >= len) {
                        afterValue = afterValue.substring(0, len)
                    } else {
                        val sb = StringBuffer()
                        for (i in 0 until len - afterValue.length) {
                            sb.append("0")
                        }
                        afterValue += sb.toString()
                    }

                    result = if (len > 0) {
                        "$frontValue.$afterValue"
                    } else {
                        frontValue
                    }
                } else {
                    val sb = StringBuffer()
                    sb.append(result)
                    if (len > 0) {
                        sb.append(".")
                    }
                    for (j in 0 until len) {
                        sb.append("0")
                    }
                    result = sb.toString()
                }
            } else {
                // len 0 keeps just the integer part; len -2 turns 1234.5 into "1234", then "1200";
                // a result no longer than |len| is kept, so 45 with len -2 stays "45".
                val absoluteLen = Math.abs(len)
                if (result.contains(".")) {
                    val frontValue = result.substring(0, result.indexOf("."))
                    result = frontValue
                }
                if (result.length > absoluteLen) {
                    val sb = StringBuffer()
                    val frontValue = result.substring(0, result.length - absoluteLen)
                    sb.append(frontValue)
                    for (i in 0 until absoluteLen) {
                        sb.append("0")
                    }
                    result = sb.toString()
                }

            }
        }
        return result
    }

    /**
     * 显示指定页
     */
    fun showPage(page: Int) {
        currentPage = page
        pageItems.clear()
        var start = 0
        // While more entries follow this page, the slice is a full page; otherwise it runs to the
        // end of items. With 7 items at 3 per page, page 2 takes indexes 3 to 5 and page 3 takes
        // only 6; a page past the end leaves pageItems empty.
        if (items?.size ?: 0 > currentPage * itemsPerPage) {
            start = (currentPage - 1) * itemsPerPage
            for (i in start..currentPage * itemsPerPage - 1) {
                pageItems.add(items!![i])
            }
        } else {
            start = (currentPage - 1) * itemsPerPage
            for (i in start until items!!.size) {
                pageItems.add(items!![i])
            }
        }

        notifyDataSetInvalidated()
    }

    fun updateQuotes(list: ArrayList<Quotation>) {
        // Only the first entry with each known symbol is updated, and new symbols are ignored.
        // pageItems holds the same objects showPage copied from items, so both writes usually land
        // on one object.
        list.forEach { quote ->
            val listItem = items?.find { it.symbol == quote.symbol }
            val pageItem = pageItems.find { it.symbol == quote.symbol }
            if (listItem!= null) {
                listItem.price =quote.price
            }
            if (listItem!= null) {
                listItem.changed = quote.changed
            }
            if (pageItem!= null) {
                pageItem.price =quote.price
            }
            if (pageItem!= null) {
                pageItem.changed = quote.changed
            }
        }
        notifyDataSetInvalidated()
    }
}
