/*
 * Shows a paged list of quotations in a draggable overlay window, which can be hidden to a small
 * tab at the screen edge and brought back. onCreate inflates both windows and their layout params,
 * and onBind reads the client's settings, builds the adapter and attaches the floating window.
 * Hiding slides the floating window off-screen, then FloatingAnimatorListener swaps it for the
 * aside window and animateAside slides that in. Tapping the tab reverses this at the x saved
 * before hiding. floatingMode records which of the two windows is attached, and clients drive the
 * list and receive item taps through ServiceBinder.
 */
package com.telsadex.idcw.dz.floating

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import app.floating.FloatingAdapter
import model.Quotation
import com.telsadex.idcw.dz.R

class FloatingService : Service(), View.OnClickListener {
    /**
     * Number of pages shown in tvTotalPage; set in onBind and later copied from the adapter
     * whenever the item count or page size changes.
     */
    private var pageCount: Int = 0
    private var showCount: Int = 0
    private var upDownType: Int = 0
    private lateinit var quotations: ArrayList<Quotation>
    /**
     * Kept so the hide button can ignore taps while the slide-out is still running.
     */
    private var floatingAnimator: ValueAnimator? = null
    /**
     * Checked by the tab's click handlers so a tap during a slide in or out is ignored.
     */
    private var asideAnimator: ValueAnimator? = null

    /**
     * The floating window's x when hide was tapped, written back to floatingViewParams before the
     * window is re-added.
     */
    private var savedFloatingX: Int = 0

    /**
     * Read once in onCreate and used by every edge and midpoint calculation; it is not refreshed
     * afterwards.
     */
    private var screenWidth: Int = 0
    lateinit var windowManager: WindowManager
    lateinit var floatingViewParams: WindowManager.LayoutParams
    lateinit var asideViewParams: WindowManager.LayoutParams

    lateinit var floatingView: View
    lateinit var asideView: View

    lateinit var floatingList: ListView
    internal lateinit var floatingAdapter: FloatingAdapter
    lateinit var ivExpand: ImageView
    lateinit var ivHide: ImageView
    lateinit var ivLast: ImageView
    lateinit var ivNext: ImageView
    lateinit var tvCurrentPage: TextView
    lateinit var tvTotalPage: TextView
    lateinit var linearPage: LinearLayout
    lateinit var linearMain: LinearLayout

    lateinit var linearAside: LinearLayout
    lateinit var ivIcon: ImageView

    /**
     * Background alpha in the 0..255 range used by Drawable.setAlpha; replaced in onBind and by
     * applyAlpha, and reapplied whenever the aside background is swapped.
     */
    private var bgAlpha: Int = 200
    /**
     * True while floatingView is the attached window, false while asideView is; the touch listener
     * and removeFloating branch on it.
     */
    private var floatingMode: Boolean = true

    private val binder = ServiceBinder()

    interface QuotationCallback {
        // Called with the item's index on the current page plus its id and symbol.
        fun onQuotationSelected(position: Int, id: String, symbol: String)
    }


    override fun onBind(intent: Intent): IBinder {
        // Runs after onCreate, so the views and layout params used below already exist.
        val bundle = intent.getBundleExtra("bundle")
        // The ?: defaults apply only when no bundle is sent; a bundle missing a key gives 0 from
        // getInt.
        showCount = bundle?.getInt("showCount") ?: 3
        upDownType = bundle?.getInt("upDownType") ?: 1
        bgAlpha = bundle?.getInt("bgAlpha") ?: 80
        quotations = bundle?.getParcelableArrayList<Quotation>("quotationList") ?: ArrayList<Quotation>()
        if (quotations.size <= 0)
            quotations = ArrayList<Quotation>()
        val total = quotations.size
        // Pages are rounded up: 7 quotations with showCount 3 give 7 / 3 = 2 plus one page for the
        // remainder, so 3. An empty list or a showCount of 0 ends as one page.
        var pages = if (showCount > 0) total / showCount else 0
        if (showCount > 0 && total % showCount > 0)
            pages++
        if (pages == 0)
            pages = 1
        pageCount = pages
        tvCurrentPage.text = "1"
        tvTotalPage.text = "/" + pageCount

        floatingAdapter = FloatingAdapter(this, quotations, showCount, total, upDownType)
        floatingList.adapter = floatingAdapter
        // The floating window is first attached here, not in onCreate, so it appears only once a
        // client binds.
        windowManager.addView(floatingView, floatingViewParams)

        linearMain.background.alpha = bgAlpha
        ivExpand.setImageDrawable(resources.getDrawable(R.mipmap.icon_scale_gray))
        ivExpand.setColorFilter(Color.WHITE)

        tvTotalPage.setTextColor(Color.GRAY)
        ivLast.setColorFilter(Color.GRAY)
        if (pages <= 1)
            ivNext.setColorFilter(Color.GRAY)
        linearAside.background.alpha = bgAlpha
        ivLast.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        ivExpand.setOnClickListener(this)
        ivHide.setOnClickListener(this)
        // Each view gets its own listener, so drag tracking on the list and on the window does not
        // mix. A touch that never moved returns false, which lets list item clicks and the buttons
        // still fire.
        floatingList.setOnTouchListener(TouchListener())
        floatingView.setOnTouchListener(TouchListener())

        floatingList.setOnItemClickListener { parent, view, position, id -> handleItemClick(parent, view, position, id) }
        return binder
    }


    private fun handleItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        binder.onItemClick(position)
    }

    /**
     * Drags whichever window is attached by adding each move's raw screen delta to its layout
     * params, and on release snaps the tab to the nearer edge.
     */
    private inner class TouchListener : View.OnTouchListener {
        /**
         * These coordinates are separate from the service's savedFloatingX, which holds the x saved
         * before hiding.
         */
        private var lastX: Int = 0
        private var lastY: Int = 0
        /**
         * Set once any single move step exceeds 5 pixels on either axis; returning it makes a drag
         * consume the event instead of ending as a click.
         */
        private var moved: Boolean = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    moved = false
                }
                ACTION_MOVE -> {
                    val moveX = event.rawX
                    val moveY = event.rawY
                    val deltaX = (moveX - lastX).toInt()
                    val deltaY = (moveY - lastY).toInt()
                    lastX = moveX.toInt()
                    lastY = moveY.toInt()
                    if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5)
                        moved = true
                    if (floatingMode) {
                        floatingViewParams.x += deltaX
                        floatingViewParams.y += deltaY
                        windowManager.updateViewLayout(floatingView, floatingViewParams)
                    } else {
                        asideViewParams.x += deltaX
                        asideViewParams.y += deltaY
                        windowManager.updateViewLayout(asideView, asideViewParams)
                        // While the tab is dragged its edge background is hidden and the round
                        // icon background shown in its place.
                        linearAside.background.alpha = 0
                        ivIcon.background.alpha = bgAlpha
                    }
                }
                ACTION_UP, ACTION_CANCEL -> {
                    if (!floatingMode) {
                        val moveX = event.rawX
                        // Snaps by release point: with screenWidth 1080, a release at rawX 700 is
                        // past 540, so the tab moves to 1080 minus its width with the right-edge
                        // background; at rawX 300 it moves to 0 with the left one.
                        asideViewParams.x = when {
                            moveX > screenWidth / 2 -> {
                                linearAside.setBackgroundResource(R.drawable.right_aside_bg)
                                linearAside.background.alpha = bgAlpha
                                ivIcon.background.alpha = 0
                                screenWidth - asideView.width
                            }
                            else -> {
                                linearAside.setBackgroundResource(R.drawable.left_aside_bg)
                                linearAside.background.alpha = bgAlpha
                                ivIcon.background.alpha = 0
                                0
                            }
                        }
                        windowManager.updateViewLayout(asideView, asideViewParams)
                    }
                }
            }
            Log.e("TTT", "滑动的返回值：" + moved)
            return moved
        }
    }

    /**
     * Slides the floating window from startX to endX over 300 ms; FloatingAnimatorListener takes
     * over when it ends or is cancelled.
     */
    private fun animateFloatingView(startX: Int, endX: Int) {
        floatingAnimator = ValueAnimator.ofInt(startX, endX).apply {
            duration = 300
            addUpdateListener { onFloatingAnimationUpdate(it) }
            addListener(FloatingAnimatorListener(startX, this@FloatingService))
            start()
        }
    }

    /**
     * While the value is within 0..screenWidth minus the view width, the window itself is moved.
     * Past that, the window stays put and the content is translated inside it. With screenWidth
     * 1080 and width 300, a value of 900 translates the view by 900 - 780 = 120.
     */
    private fun onFloatingAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        when {
            value in 0..(screenWidth - floatingView.width) -> {
                floatingViewParams.x = value
                windowManager.updateViewLayout(floatingView, floatingViewParams)
            }
            value < 0 -> {
                floatingView.x = value.toFloat()
            }
            else -> {
                floatingView.x = value.toFloat() - (screenWidth - floatingView.width)
            }
        }
    }

    // 计算asideView的x坐标的动画过程
    private fun animateAside(leftSide: Boolean, show: Boolean) {
        // Before its first layout the tab reports width 0, so 40 dp converted to pixels is used
        // instead.
        val asideWidth = if (asideView.width == 0) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics).toInt()
        } else {
            asideView.width
        }
        // Showing on the left runs from -width to 0, and on the right from screenWidth to
        // screenWidth minus width; hiding runs the same path backwards.
        val startX = if (show) {
            if (leftSide) -asideWidth else screenWidth
        } else {
            if (leftSide) 0 else screenWidth - asideWidth
        }
        val endX = if (show) {
            if (leftSide) 0 else screenWidth - asideWidth
        } else {
            if (leftSide) -asideWidth else screenWidth
        }
        asideAnimator = ValueAnimator.ofInt(startX, endX).apply {
            duration = 300
            addUpdateListener { onAsideAnimationUpdate(asideWidth, it) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // After a slide-in the tab becomes the active window. After a slide-out it is
                // removed and the floating window re-added at floatingViewParams.x, which the
                // click handler reset to savedFloatingX.
                override fun onAnimationEnd(animation: Animator) {
                    if (show) {
                        floatingMode = false
                    } else {
                        windowManager.removeViewImmediate(asideView)
                        windowManager.addView(floatingView, floatingViewParams)
                        floatingMode = true
                    }
                    // Clears any translation left by the out-of-range branches of the update
                    // callbacks, so the next placement starts from the layout params alone.
                    floatingView.x = 0f
                    asideView.x = 0f
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (show) {
                        floatingMode = false
                    } else {
                        windowManager.removeViewImmediate(asideView)
                        windowManager.addView(floatingView, floatingViewParams)
                        floatingMode = true
                    }
                    floatingView.x = 0f
                    asideView.x = 0f
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
        // Made visible only after the animator starts, because the hide path left the tab
        // INVISIBLE at its off-screen start position.
        if (show) {
            asideView.visibility = View.VISIBLE
        }
    }

    /**
     * Same scheme as onFloatingAnimationUpdate, with asideWidth in place of the floating view's
     * width.
     */
    private fun onAsideAnimationUpdate(asideWidth: Int, animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        when {
            value in 0..(screenWidth - asideWidth) -> {
                asideViewParams.x = value
                windowManager.updateViewLayout(asideView, asideViewParams)
            }
            value < 0 -> {
                asideView.x = value.toFloat()
            }
            else -> {
                asideView.x = value.toFloat() - (screenWidth - asideWidth)
            }
        }
    }

    override fun onClick(v: View?) {
        // Page numbers from the adapter start at 1.
        val currentPage = floatingAdapter.currentPage
        when (v?.id) {
            R.id.ivLast -> {
                // Steps back only from pages 2 and up. For example, on page 2 of 3 it shows page 1
                // and greys ivLast, while ivNext turns white again.
                if (currentPage in 2..pageCount) {
                    tvCurrentPage.text = "${currentPage - 1}"
                    floatingAdapter.showPage(currentPage - 1)
                    ivNext.setColorFilter(Color.WHITE)
                    if (currentPage - 1 == 1)
                        ivLast.setColorFilter(Color.GRAY)
                }
            }
            R.id.ivNext -> {
                // Steps forward only below the last page; going from 2 to 3 of 3 greys ivNext.
                if (currentPage in 1 until pageCount) {
                    tvCurrentPage.text = "${currentPage + 1}"
                    floatingAdapter.showPage(currentPage + 1)
                    ivLast.setColorFilter(Color.WHITE)
                    if (currentPage + 1 >= pageCount)
                        ivNext.setColorFilter(Color.GRAY)
                }
            }
            R.id.ivHide -> {
                // A tap while the window is already sliding away is ignored.
                if (floatingAnimator?.isRunning == true) return
                val startX = floatingViewParams.x
                val startY = floatingViewParams.y
                // Remembers where the window stood so it can come back to the same x, and copies y
                // so the tab appears at the window's height.
                savedFloatingX = startX
                asideViewParams.y = startY
                // The window slides out past the nearer edge: with screenWidth 1080, x 400 leads
                // to -width, and x 600 leads to 1080.
                animateFloatingView(startX, if (startX <= screenWidth / 2) -floatingView.width else screenWidth)
            }
            R.id.ivExpand -> {
                // Starts true, matching the shrink icon set in onBind; collapsing also hides the
                // page bar.
                expanded = !expanded
                floatingAdapter.setFullPage(expanded)
                var drawable: Drawable
                if (expanded) {
                    drawable = resources.getDrawable(R.mipmap.icon_scale_gray)
                } else {
                    drawable = resources.getDrawable(R.mipmap.icon_expand)
                }
                ivExpand.setImageDrawable(drawable)
                ivExpand.setColorFilter(Color.WHITE)
                linearPage.visibility = if (expanded) View.VISIBLE else View.GONE
            }
        }
    }

    private var expanded = true

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Taken from the display when the service is created.
        screenWidth = windowManager.defaultDisplay.width

        floatingViewParams = LayoutParams()
        floatingViewParams.let {
            // From Android O on, TYPE_APPLICATION_OVERLAY is required for windows drawn over other
            // apps; TYPE_PHONE is used on older versions.
            it.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                LayoutParams.TYPE_PHONE
            }
            it.format = PixelFormat.RGBA_8888
            // The window takes no key focus and lets touches outside its bounds reach the apps
            // beneath it.
            it.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL
            it.width = LayoutParams.WRAP_CONTENT
            it.height = LayoutParams.WRAP_CONTENT
            // LEFT gravity makes layout x count from the left edge, which the edge maths
            // throughout this class relies on.
            it.gravity = Gravity.LEFT

            // The window first opens with its left side at the screen's centre.
            it.x = screenWidth / 2
        }

        floatingView = View.inflate(applicationContext, R.layout.layout_floating, null)
        floatingList = floatingView.findViewById(R.id.lvFloating)
        ivExpand = floatingView.findViewById(R.id.ivExpand)
        ivHide = floatingView.findViewById(R.id.ivHide)
        ivLast = floatingView.findViewById(R.id.ivLast)
        ivNext = floatingView.findViewById(R.id.ivNext)
        tvCurrentPage = floatingView.findViewById(R.id.tvCurrentPage)
        tvTotalPage = floatingView.findViewById(R.id.tvTotalPage)
        linearPage = floatingView.findViewById(R.id.linearPage)
        linearMain = floatingView.findViewById(R.id.linearMain)

        asideViewParams = LayoutParams()
        // Same overlay setup as the floating window; its x is set only once the window is hidden.
        asideViewParams.let {
            it.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                LayoutParams.TYPE_PHONE
            }
            it.format = PixelFormat.RGBA_8888
            it.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL
            it.width = LayoutParams.WRAP_CONTENT
            it.height = LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.LEFT
        }
        // Inflated now but attached only after the floating window finishes sliding out.
        asideView = View.inflate(applicationContext, R.layout.layout_aside, null)
        linearAside = asideView.findViewById(R.id.linearAside)
        ivIcon = asideView.findViewById(R.id.ivIcon)


    }


    /**
     * Finishes hiding: positions the tab just off the side the window left by, swaps the windows
     * and starts the tab's slide-in. startX is the window's x when hide began.
     */
    private class FloatingAnimatorListener(private val startX: Int, private val service: FloatingService) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // A window that started in the right half exits right, so the tab is placed at
            // screenWidth and the right-edge background is used; otherwise it goes just left of x
            // 0.
            if (startX > service.screenWidth / 2) {
                service.asideViewParams.x = service.screenWidth
                service.asideView.x = service.asideView.width.toFloat()
                service.asideView.visibility = View.INVISIBLE
                service.linearAside.setBackgroundResource(R.drawable.right_aside_bg)
                service.linearAside.background.alpha = service.bgAlpha
                service.ivIcon.background.alpha = 0
            } else {
                service.asideViewParams.x = -service.asideView.width
                service.asideView.x = -service.asideView.width.toFloat()
                service.asideView.visibility = View.INVISIBLE
                service.linearAside.setBackgroundResource(R.drawable.left_aside_bg)
                service.linearAside.background.alpha = service.bgAlpha
                service.ivIcon.background.alpha = 0
            }
            // The floating window is detached before the tab is attached, so at most one of the
            // two is shown.
            service.windowManager.removeViewImmediate(service.floatingView)
            service.windowManager.addView(service.asideView, service.asideViewParams)

            service.animateAside(startX <= service.screenWidth / 2, true)
            // A new listener is set on each hide, so drag state starts fresh. A tap on the tab
            // brings the floating window back.
            service.asideView.setOnTouchListener(service.TouchListener())
            service.asideView.setOnClickListener { onFloatingClick(service, it) }
        }

        /**
         * Does the same swap as onAnimationEnd, except the tab's translation and visibility are
         * left as they are.
         */
        override fun onAnimationCancel(animation: Animator) {
            if (startX > service.screenWidth / 2) {
                service.asideViewParams.x = service.screenWidth
                service.linearAside.setBackgroundResource(R.drawable.right_aside_bg)
                service.linearAside.background.alpha = service.bgAlpha
                service.ivIcon.background.alpha = 0
            } else {
                service.asideViewParams.x = -service.asideView.width
                service.linearAside.setBackgroundResource(R.drawable.left_aside_bg)
                service.linearAside.background.alpha = service.bgAlpha
                service.ivIcon.background.alpha = 0
            }
            service.windowManager.removeViewImmediate(service.floatingView)
            service.windowManager.addView(service.asideView, service.asideViewParams)
            service.animateAside(startX <= service.screenWidth / 2, true)
            service.asideView.setOnTouchListener(service.TouchListener())
            service.asideView.setOnClickListener { onAsideClick(service, it) }
        }

        /**
         * Restores the saved x and slides the tab out toward the edge it sits on, measured by its
         * current x; animateAside then re-adds the floating window.
         */
        private fun onFloatingClick(service: FloatingService, view: View?) {
            if (service.asideAnimator?.isRunning == true) return
            service.floatingViewParams.x = service.savedFloatingX
            service.animateAside(service.asideViewParams.x <= service.screenWidth / 2, false)
        }

        private fun onAsideClick(service: FloatingService, view: View?) {
            if (service.asideAnimator?.isRunning == true) return
            service.floatingViewParams.x = service.savedFloatingX
            service.animateAside(service.asideViewParams.x <= service.screenWidth / 2, false)
        }

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * Removes whichever window floatingMode says is attached when the service ends, which for this
     * bound service follows the last client's unbind.
     */
    override fun onDestroy() {
        binder.removeFloating()
        super.onDestroy()
    }

    /**
     * Handle returned to bound clients; each call acts on the adapter and views built in onBind,
     * so it should be used only after binding.
     */
    inner class ServiceBinder : Binder() {
        private var callback: QuotationCallback? = null
        fun setCallback(callback: QuotationCallback?) {
            this.callback = callback
        }

        /**
         * Passes the value to the adapter's setColorMode.
         */
        fun setUpDownType(type: Int) {
            floatingAdapter.setColorMode(type)
        }

        fun updateQuotations(list: ArrayList<Quotation>) {
            floatingAdapter.updateQuotes(list)
        }

        fun moveQuotation(symbol: String, oldIndex: Int, newIndex: Int) {
            floatingAdapter.moveItem(symbol, oldIndex, newIndex)
        }

        /**
         * After the adapter's toggleItem the page count may change, so the page labels and both
         * arrows are rebuilt. Arrows are reset to white, then greyed at either end, so a single
         * page greys both.
         */
        fun addQuotation(quotation: Quotation) {
            floatingAdapter.toggleItem(quotation)
            pageCount = floatingAdapter.pageCount
            tvCurrentPage.text = "${floatingAdapter.currentPage}"
            tvTotalPage.text = "/${pageCount}"
            ivLast.setColorFilter(Color.WHITE)
            ivNext.setColorFilter(Color.WHITE)
            if (floatingAdapter.currentPage == 1) {
                ivLast.setColorFilter(Color.GRAY)
            }
            if (floatingAdapter.currentPage == pageCount) {
                ivNext.setColorFilter(Color.GRAY)
            }
        }

        /**
         * The same refresh as addQuotation after the adapter changes its page size.
         */
        fun setShowCount(count: Int) {
            floatingAdapter.setItemsPerPage(count)
            pageCount = floatingAdapter.pageCount
            tvCurrentPage.text = "${floatingAdapter.currentPage}"
            tvTotalPage.text = "/${floatingAdapter.pageCount}"
            ivLast.setColorFilter(Color.WHITE)
            ivNext.setColorFilter(Color.WHITE)
            if (floatingAdapter.currentPage == 1) {
                ivLast.setColorFilter(Color.GRAY)
            }
            if (floatingAdapter.currentPage == pageCount) {
                ivNext.setColorFilter(Color.GRAY)
            }
        }

        fun applyAlpha(alpha: Int) {
            // Stored so that later tab drags and edge snaps reuse the new alpha.
            bgAlpha = alpha
            linearMain.background.alpha = alpha
            linearAside.background.alpha = alpha
        }

        fun removeFloating() {
            // A window that is already gone, such as after closeFloating, has no parent and is
            // skipped.
            if (floatingMode) {
                if (floatingView.parent != null) windowManager.removeViewImmediate(floatingView)
            } else {
                if (asideView.parent != null) windowManager.removeViewImmediate(asideView)
            }
        }

        /**
         * position indexes the items visible on the current page, and a missing id or symbol is
         * sent as "--".
         */
        fun onItemClick(position: Int) {
            // Looks up the item twice from the adapter's visible list; position must be within
            // that list.
            callback?.onQuotationSelected(
                position,
                floatingAdapter.getVisibleItems()[position].id ?: "--",
                floatingAdapter.getVisibleItems()[position].symbol ?: "--"
            )
        }

    }
}
