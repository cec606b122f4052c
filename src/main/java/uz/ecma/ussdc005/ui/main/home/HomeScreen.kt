/*
 * Shows the home screen: a wheel of mobile operators, six shortcut tiles that navigate to other
 * screens, and colours that follow the selected operator. onViewCreate builds the fallback
 * drawables and the 180-pixel base circle, gets HomeViewModel and subscribes to its operators,
 * renderView and error streams. When OperatorObserver first gets a list of exactly five operators,
 * it resets images and starts loadImage. Each Glide callback appends one drawable and posts to
 * _loadImage, whose observer loads the next operator or, after the last one, installs the wheel
 * adapter. Because the loads run one at a time, images keeps the order of operators, and the
 * fields position, images, currentOpPosition, selectPosition and isLoaded carry that progress
 * between callbacks.
 */
package uz.ecma.ussdc005.ui.main.home

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import javax.inject.Inject
import kotlin.math.roundToInt
import uz.ecma.domain.models.Operator
import uz.ecma.domain.models.enams.Language
import uz.ecma.ussdc005.R
import uz.ecma.ussdc005.ui.base.BaseScreen
import uz.ecma.ussdc005.ui.main.MainActivity
import uz.ecma.ussdc005.util.wheelview.WheelView
import uz.ecma.ussdc005.viewmodles.ViewModelProvideFactory

/**
 * Fragment whose layout is R.layout.fragment_home; the view work starts in onViewCreate, supplied
 * by BaseScreen, rather than in the usual Fragment callbacks.
 */
class HomeScreen : BaseScreen(R.layout.fragment_home) {

    private lateinit var description: AppCompatTextView
    lateinit var homeViewModel: HomeViewModel
    @Inject
    lateinit var provideFactory: ViewModelProvideFactory
    @Inject
    lateinit var listColor: List<@JvmSuppressWildcards Int>
    /**
     * Index into operators of the wheel's current choice, computed as the wheel position modulo
     * the operator count; both the description text and the first setCurrentOperator call read it.
     */
    var currentOpPosition = 0
    /**
     * Index of the operator whose image is loading; after the last load it is set to
     * operators.size so loadImage does nothing.
     */
    var position = 0

    var operators = arrayListOf<Operator>()
    /**
     * Wheel drawables in the same order as operators, filled one per Glide callback and replaced
     * with a new list whenever a load sequence starts.
     */
    var images = arrayListOf<Drawable>()
    /**
     * Base ring built once in onViewCreate; every loaded image is drawn onto a copy of it, and if
     * it is null mergeImage returns null and the fallback drawable is used.
     */
    private var mainBitmap: Bitmap? = null
    val fallbackItems = arrayListOf<Drawable>()
    val fallbackItemsBelowM = arrayListOf<Drawable>()
    /**
     * Set once the image sequence starts, so later operator emissions and the delayed check do not
     * start it again or show an error.
     */
    var isLoaded = false
    /**
     * Adapter position last reported by the wheel, restored as the selection once the adapter has
     * been replaced.
     */
    var selectPosition = 0

    /**
     * Posted after each image callback to step the load chain; postValue delivers on the main
     * thread, where the observer reads and advances position.
     */
    private val _loadImage = MutableLiveData<Boolean>()
    val loadImage: LiveData<Boolean>
        get() = _loadImage

    @Inject
    lateinit var language: Language

    /**
     * Order matters here: the fallback lists and mainBitmap must exist before any Glide callback
     * can run, and those callbacks are started only from the operator observer registered below.
     */
    override fun onViewCreate(view: View, savedInstanceState: Bundle?) {

        // Index i holds the drawable for the operator with id i + 1; the load failure path reads
        // this list as fallbackItems[id - 1], so for id 3 it takes index 2, ucell_circle.
        fallbackItems.apply {

            add(ContextCompat.getDrawable(context!!, R.drawable.mobiuz_circle)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.uzmobile_circle)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.ucell_circle)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.beeline_circle)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.perfectum_circle)!!)

        }
        fallbackItemsBelowM.apply {

            // Fallback wheel items below API 23, in the same id order as fallbackItems.
            add(ContextCompat.getDrawable(context!!, R.drawable.mobiuz_circle_version)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.uzmobile_circle_version)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.ucell_circle_version)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.beeline_circle_version)!!)
            add(ContextCompat.getDrawable(context!!, R.drawable.perfectum_circle_version)!!)

        }

        description = view.findViewById(R.id.description)

        // The white 160-pixel circle drawn at offset 10 sits centred on the 180-pixel default
        // circle, since (180 - 160) / 2 = 10, which leaves a 10-pixel ring.
        val defaultCircle = ContextCompat.getDrawable(context!!, R.drawable.circle_default)!!
        val whiteCircle = ContextCompat.getDrawable(context!!, R.drawable.circle_white)!!
        mainBitmap = mergeCircle(
            defaultCircle.toBitmap(
                180,
                180,
                Bitmap.Config.ARGB_8888
            ),
            whiteCircle.toBitmap(
                160,
                160,
                Bitmap.Config.ARGB_8888
            )
        )

        // The injected factory builds HomeViewModel, which is scoped to this fragment.
        homeViewModel =
            ViewModelProvider(this, provideFactory).get(HomeViewModel::class.java)

        // operators and error are tied to the view lifecycle, while renderView is registered
        // against the fragment itself.
        homeViewModel.operators.observe(viewLifecycleOwner, operatorObserver)

        homeViewModel.renderView.observe(this, renderView)
        homeViewModel.error.observe(viewLifecycleOwner, ErrorObserver(this))

        requireView().findViewById<ConstraintLayout>(R.id.internet_item).setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_internetScreen)
        }

        requireView().findViewById<ConstraintLayout>(R.id.ussd_item).setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_ussdCodesScreen)
        }

        requireView().findViewById<ConstraintLayout>(R.id.tarif_reja_item).setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_tariffPlansScreen)
        }
        requireView().findViewById<ConstraintLayout>(R.id.services_item).setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_serviceCategoryScreen)
        }
        requireView().findViewById<ConstraintLayout>(R.id.sms_item).setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_smsPackagesScreen)
        }
        requireView().findViewById<ConstraintLayout>(R.id.minut_item).setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_daqiqaCategoryScreen)
        }

        // Fills the metrics from the activity's default display; an activity that is detached here
        // would throw.
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Takes the screen width and height in pixels. The call also sets the wheel's offset and
        // item radius as a side effect.
        val wheelRadius = fitWheelToScreen(
            displayMetrics.widthPixels.toFloat(), displayMetrics.heightPixels.toFloat()
        )

        // fitWheelToScreen returns 88 percent of the screen width, which sizes the wheel.
        requireView().findViewById<WheelView>(R.id.wheel_view).wheelRadius = wheelRadius

        requireView().findViewById<WheelView>(R.id.wheel_view).onWheelItemSelectedListener =

            object : WheelView.OnWheelItemSelectListener {
                override fun onWheelItemSelected(
                    parent: WheelView?,
                    itemDrawable: Drawable?,
                    position: Int,
                    adapterPosition: Int
                ) {
                    // Wheel positions can exceed the operator count, so the modulo maps them to an
                    // operator index; with five operators, position 7 gives index 2.
                    if (position % operators.size >= 0 && position % operators.size < operators.size) {

                        // Tells the view model which operator is chosen by id; the UI then changes
                        // through the renderView observer.
                        homeViewModel.setCurrentOperator(operators[position % operators.size].id!!)
                        currentOpPosition = position % operators.size
                    }
                    // Stored so that the selection can be put back when the adapter is set again
                    // at the end of loading.
                    selectPosition = adapterPosition

                }

                // When scrolling stops, the stopped position becomes the selected item.
                override fun onWheelScrollStopped(position: Int) {
                    requireView().findViewById<WheelView>(R.id.wheel_view).selected = position
                }

            }

        // Tapping an item selects it, whether or not it was already selected.
        requireView().findViewById<WheelView>(R.id.wheel_view).setOnWheelItemClickListener { wheelView, itemPosition, isSelected ->

            requireView().findViewById<WheelView>(R.id.wheel_view).selected = itemPosition

        }

        // Drives the sequential load: each emission means the image at position has been added.
        // With five operators, emissions after positions 0 to 3 advance and load the next; the
        // emission after position 4 fails 5 < 5 and ends the chain.
        loadImage.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (position + 1 < operators.size) {
                    position++
                    loadImage()
                } else {
                    (activity as MainActivity).hideProgress()
                    // Setting position to operators.size makes any further loadImage call return
                    // at its guard.
                    position = operators.size
                    requireView().findViewById<WheelView>(R.id.wheel_view).adapter =
                        MaterialColorAdapter(images = images)
                    // Selects the operator again now that the wheel has its final adapter, so the
                    // UI is refreshed for the current choice.
                    homeViewModel.setCurrentOperator(operators[currentOpPosition].id!!)
                    requireView().findViewById<WheelView>(R.id.wheel_view).selected =
                        selectPosition
                }
            }

        })

    }

    /**
     * Draws secondBitmap over a copy of firstBitmap at offset (10, 10); the result has
     * firstBitmap's size, and the result is null only when firstBitmap is null.
     */
    private fun mergeCircle(firstBitmap: Bitmap?, secondBitmap: Bitmap): Bitmap? {

        if (firstBitmap == null) {
            return null
        }
        // A new ARGB bitmap is made so the source bitmaps are left unchanged.
        val result = Bitmap.createBitmap(
            firstBitmap.width,
            firstBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        canvas.drawBitmap(firstBitmap, 0f, 0f, null)

        // Pixels of the second bitmap that fall outside the first bitmap's bounds are dropped.
        canvas.drawBitmap(secondBitmap, 10f, 10f, null)
        canvas.save()
        canvas.restore()

        return result

    }

    /**
     * Like mergeCircle, but draws at x = 25 and the given top. With a 130-wide image on the
     * 180-wide base, 25 centres it horizontally: (180 - 130) / 2 = 25.
     */
    private fun mergeImage(firstBitmap: Bitmap?, secondBitmap: Bitmap?, top: Float): Bitmap? {

        // Either bitmap missing gives null, which onResourceReady treats the same as a failed
        // load.
        if (firstBitmap == null || secondBitmap == null) {
            return null
        }
        val result = Bitmap.createBitmap(
            firstBitmap.width,
            firstBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        canvas.drawBitmap(firstBitmap, 0f, 0f, null)

        canvas.drawBitmap(secondBitmap, 25f, top, null)
        canvas.save()
        canvas.restore()

        return result

    }

    /**
     * Property initializers run when the fragment is constructed, so this observer and renderView
     * exist before onViewCreate registers them.
     */
    private val operatorObserver: Observer<ArrayList<Operator>> =
        OperatorObserver(this)

    /**
     * Applies one operator's look: it calls changeUI on the activity with that operator's colour
     * and drawables, sets the tile tint and background, and sets the header image and description
     * text.
     */
    private val renderView: Observer<Operator> =
        object : Observer<Operator> {
            override fun onChanged(operator: Operator?) {
                var wrappedDrawable = ContextCompat.getDrawable(
                    context!!,
                    R.drawable.category_icon_background2
                )!!
                // Wrapping lets DrawableCompat.setTint work on all API levels; the same wrapped
                // instance becomes the background of all six icons below.
                wrappedDrawable = DrawableCompat.wrap(wrappedDrawable)
                // Only ids 1 to 5 have a branch; any other id skips the activity and header
                // changes but still reaches listColor[id - 1] below.
                when (operator!!.id) {
                    1 -> {
                        (activity as MainActivity).changeUI(
                            listColor[operator.id!! - 1],
                            operator,
                            R.drawable.ums_bottom_background,
                            R.drawable.ums_home_btn
                        )
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            ContextCompat.getColor(context!!, R.color.ums_tans)
                        )
                        requireView().findViewById<AppCompatImageView>(R.id.wheel_view_background)
                            .setImageDrawable(
                                ContextCompat.getDrawable(context!!, R.drawable.ums_top_back)!!
                            )

                    }
                    2 -> {
                        (activity as MainActivity).changeUI(
                            listColor[operator.id!! - 1],
                            operator,
                            R.drawable.uzmobile_bottom_background,
                            R.drawable.uzmobile_home_btn
                        )
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            ContextCompat.getColor(context!!, R.color.uzmobile_trans)
                        )
                        requireView().findViewById<AppCompatImageView>(R.id.wheel_view_background).setImageDrawable(
                            ContextCompat.getDrawable(context!!, R.drawable.uzmobile_top_back)
                        )

                    }
                    3 -> {
                        (activity as MainActivity).changeUI(
                            listColor[operator.id!! - 1],
                            operator,
                            R.drawable.ucell_bottom_background,
                            R.drawable.ucell_home_btn
                        )
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            ContextCompat.getColor(context!!, R.color.ucell_trans)
                        )
                        requireView().findViewById<AppCompatImageView>(R.id.wheel_view_background)
                            .setImageDrawable(
                                ContextCompat.getDrawable(context!!, R.drawable.ucell_top_back)
                            )
                    }
                    4 -> {
                        (activity as MainActivity).changeUI(
                            listColor[operator.id!! - 1],
                            operator,
                            R.drawable.beeline_bottom_background,
                            R.drawable.beeline_home_btn
                        )

                        DrawableCompat.setTint(
                            wrappedDrawable,
                            ContextCompat.getColor(context!!, R.color.beeline_trans)
                        )
                        requireView().findViewById<AppCompatImageView>(R.id.wheel_view_background)
                            .setImageDrawable(
                                ContextCompat.getDrawable(context!!, R.drawable.beeline_top_back)
                            )

                    }
                    5 -> {
                        (activity as MainActivity).changeUI(
                            listColor[operator.id!! - 1],
                            operator,
                            R.drawable.perfectum_bottom_background,
                            R.drawable.perfectum_home_btn
                        )
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            ContextCompat.getColor(context!!, R.color.perfectum_trans)
                        )
                        requireView().findViewById<AppCompatImageView>(R.id.wheel_view_background)
                            .setImageDrawable(
                                ContextCompat.getDrawable(context!!, R.drawable.perfectum_top_back)
                            )

                    }

                }

                // A state list with one empty state set matches every view state, so each icon
                // gets the operator colour in all states.
                val states = arrayOf(IntArray(0))
                val operatorColor = intArrayOf(listColor[operator.id!! - 1])
                val iconTint = ColorStateList(states, operatorColor)
                requireView().findViewById<AppCompatImageView>(R.id.internet_icon).supportImageTintList =  iconTint
                requireView().findViewById<AppCompatImageView>(R.id.ussd_icon).supportImageTintList = iconTint
                requireView().findViewById<AppCompatImageView>(R.id.services_icon).supportImageTintList = iconTint
                requireView().findViewById<AppCompatImageView>(R.id.tarif_reja_icon).supportImageTintList = iconTint
                requireView().findViewById<AppCompatImageView>(R.id.minut_icon).supportImageTintList = iconTint
                requireView().findViewById<AppCompatImageView>(R.id.sms_icon).supportImageTintList = iconTint
                requireView().findViewById<AppCompatImageView>(R.id.internet_icon).background = wrappedDrawable
                requireView().findViewById<AppCompatImageView>(R.id.ussd_icon).background = wrappedDrawable
                requireView().findViewById<AppCompatImageView>(R.id.services_icon).background =
                    wrappedDrawable
                requireView().findViewById<AppCompatImageView>(R.id.tarif_reja_icon).background =
                    wrappedDrawable
                requireView().findViewById<AppCompatImageView>(R.id.minut_icon).background =
                    wrappedDrawable
                requireView().findViewById<AppCompatImageView>(R.id.sms_icon).background =
                    wrappedDrawable
                // The text comes from operators[currentOpPosition], not from the emitted operator,
                // so it shows the wheel's current choice.
                description.text =
                    operators[currentOpPosition].descriptionByLang(language)

            }
        }

    /**
     * Loads the image for operators[position]; each path of the listener appends exactly one
     * drawable to images and posts _loadImage, which continues the chain.
     */
    fun loadImage() {
        if (position < operators.size)
            // The operator's image field is added to a fixed base address, and
            // DiskCacheStrategy.ALL lets repeat visits use the disk cache.
            Glide.with(context!!).load("http://operator-images.example/" + operators[position].image)
                .diskCacheStrategy(DiskCacheStrategy.ALL).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // On a failed load, the bundled circle for this operator id is added,
                        // chosen from the list that matches the device API level (23 or above, or
                        // below 23).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            images.add(
                                fallbackItems[operators[position].id!! - 1]
                            )
                        else
                            images.add(
                                fallbackItemsBelowM[operators[position].id!! - 1]
                            )
                        _loadImage.postValue(true)

                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {

                        // Scales to 130 pixels wide while keeping the aspect ratio; a 260 × 200
                        // image gives 130 / 1.3 = 100. The top offset is then (180 - 100) / 2 =
                        // 40, an integer division, so a height of 97 gives 41.
                        val height = (130f / (resource.toBitmap().width.toFloat() / resource.toBitmap().height)).roundToInt()
                        val image = resource.toBitmap(
                            130,
                            height,
                            Bitmap.Config.ARGB_8888
                        )
                        val bitmap = mergeImage(
                            mainBitmap,
                            getBitmapClippedCircle(image),
                            ((180 - height) /2).toFloat()
                        )
                        // A null merge comes only from a missing bitmap, and it falls back to the
                        // bundled drawable in the same way as onLoadFailed.
                        if (bitmap == null)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                images.add(
                                    fallbackItems[operators[position].id!! - 1]
                                )
                            else
                                images.add(
                                    fallbackItemsBelowM[operators[position].id!! - 1]
                                )
                        else {

                            // The merged bitmap is shown in load_image and that view's drawable is
                            // stored, so the wheel item is the drawable the view created.
                            requireView().findViewById<AppCompatImageView>(R.id.load_image)
                                .setImageBitmap(bitmap)
                            images.add(requireView().findViewById<AppCompatImageView>(R.id.load_image).drawable)
                        }

                        _loadImage.postValue(true)

                        // Returning true marks the resource as handled, so Glide does not put it
                        // into the target itself; that is why the code above sets load_image by
                        // hand.
                        return true
                    }

                })
                .into(requireView().findViewById<AppCompatImageView>(R.id.load_image))
    }

    /**
     * For an image taller than it is wide, the circle is still bound by the width: a 130 × 150
     * image gets a radius of 65 centred at (65, 75), so 10 pixels are cut from the top and from
     * the bottom.
     */
    fun getBitmapClippedCircle(bitmap: Bitmap): Bitmap? {
        val width = bitmap.width
        val height = bitmap.height
        // clips the bitmap to a circle of radius width / 2 around its centre
        val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val path = Path()
        // Integer halves put the centre on whole pixels; coerceAtMost(width / 2) always yields
        // width / 2 for a width of zero or more.
        path.addCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            width.coerceAtMost(width / 2).toFloat(),
            Path.Direction.CCW
        )
        // Only pixels inside the clip path are drawn; the rest of finalBitmap stays transparent.
        val canvas = Canvas(finalBitmap)
        canvas.clipPath(path)
        canvas.drawBitmap(bitmap, 0F, 0F, null)
        return finalBitmap
    }

    /**
     * Moves the wheel up by the width minus 36 percent of the height. For 1080 × 1920 the offset
     * is -(1080 - 691.2), truncated to -388, and the return value is (1080 - 129.6).toInt() = 950.
     */
    private fun fitWheelToScreen(width: Float, height: Float): Int {
        requireView().findViewById<WheelView>(R.id.wheel_view).wheelOffsetY =
            (-(width - (height * 0.36))).toInt()
        // Heights above 750 and up to 900 also get item radius 46 and 24 more pixels of upward
        // offset; for 480 × 800 the offset is -192 - 24 = -216.
        if (height > 750 && height <= 900){
            requireView().findViewById<WheelView>(R.id.wheel_view).wheelItemRadius =
                46
            requireView().findViewById<WheelView>(R.id.wheel_view).wheelOffsetY =
                (-(width - (height * 0.36))).toInt() - 24

        }

        return (width - (width * 0.12)).toInt()

    }

    /**
     * Shows a dialog for each error message from the view model and hides the activity progress
     * first; both dialogs cannot be cancelled, so pressing OK is the only way out, and it finishes
     * the activity.
     */
    private class ErrorObserver(private val screen: HomeScreen) : Observer<String> {
        /**
         * UploadErrorListener and NetworkErrorListener behave the same: each finishes the host
         * activity and then dismisses the dialog.
         */
        private class UploadErrorListener(private val observer: ErrorObserver) :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                observer.screen.activity!!.finish()
                dialog!!.dismiss()
            }


        }

        private class NetworkErrorListener(private val observer: ErrorObserver) :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                observer.screen.activity!!.finish()
                dialog!!.dismiss()
            }


        }

        override fun onChanged(message: String?) {
            // A message beginning with this text gets the network-connection message, and any
            // other text gets the generic upload error; a null message throws at the !! here.
            if (message!!.startsWith("Unable to resolve host")) {
                (screen.activity as MainActivity).hideProgress()
                val builder = AlertDialog.Builder(
                    screen.context!!
                )
                builder.setMessage(R.string.check_network_connection)
                builder.setPositiveButton(
                    "OK",
                    NetworkErrorListener(this)
                )
                builder.setCancelable(false)
                builder.show()
            } else {
                (screen.activity as MainActivity).hideProgress()
                val builder = AlertDialog.Builder(
                    screen.context!!
                )
                builder.setMessage(R.string.upload_datas_error)
                builder.setPositiveButton(
                    "OK", UploadErrorListener(this)
                )
                builder.setCancelable(false)
                builder.show()
            }
        }

    }

    /**
     * Accepts the operator list from the view model, starts the one-time image load and applies
     * the first operator's colours to the activity, and on every emission it schedules a check for
     * data that never arrived.
     */
    private class OperatorObserver(private val screen: HomeScreen) :
        Observer<ArrayList<Operator>> {
        /**
         * If after the delay there are still no operators and loading never began, it hides the
         * progress and shows a dialog that cannot be cancelled, and pressing OK finishes the
         * activity.
         */
        private class DelayedCheck(private val observer: OperatorObserver) :
            Runnable {
            override fun run() {
                Log.d("TTT", "runnable: " + observer.screen.operators.size)
                if (observer.screen.operators.isEmpty() && !observer.screen.isLoaded) {
                    (observer.screen.activity as MainActivity).hideProgress()
                    val builder = AlertDialog.Builder(
                        observer.screen.context!!
                    )
                    builder.setMessage(R.string.upload_datas_error)
                    builder.setPositiveButton(
                        "OK",
                        object :
                            DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                observer.screen.activity!!.finish()
                                dialog!!.dismiss()
                            }
                        })
                    builder.setCancelable(false)
                    builder.show()
                }
            }

        }

        override fun onChanged(operatorsList: ArrayList<Operator>?) {
            Log.d("TTT", "operator size: " + operatorsList!!.size)
            // Only a list of exactly five operators replaces screen.operators, as a copy; a list
            // of any other size leaves the earlier operators in place.
            if (operatorsList.size == 5) {
                screen.operators =
                    ArrayList(operatorsList)
            }

            // isLoaded makes this block run once per fragment instance, even if the view model
            // emits again.
            if (screen.operators.isNotEmpty() && !screen.isLoaded) {
                screen.isLoaded = true
                // A fresh list and position 0 start the chain at the first operator, so images
                // lines up index by index with operators.
                screen.images = arrayListOf<Drawable>()
                screen.position = 0
                if (screen.operators.size > 0) {
                    screen.loadImage()
                }

                // The first selection uses currentOpPosition, which starts at 0 and otherwise
                // holds the wheel's last choice.
                if (screen.operators.size != 0) {
                    screen.homeViewModel.setCurrentOperator(screen.operators[screen.currentOpPosition].id!!)

                    // An empty colour list skips changeUI; ids outside 1 to 5 match no branch.
                    if (screen.listColor.isNotEmpty()) {

                        when (screen.operators[screen.currentOpPosition].id) {
                            1 -> {
                                (screen.activity as MainActivity).changeUI(
                                    screen.listColor[screen.operators[screen.currentOpPosition].id!! - 1],
                                    screen.operators[screen.currentOpPosition],
                                    R.drawable.ums_bottom_background,
                                    R.drawable.ums_home_btn
                                )


                            }
                            2 -> {
                                (screen.activity as MainActivity).changeUI(
                                    screen.listColor[screen.operators[screen.currentOpPosition].id!! - 1],
                                    screen.operators[screen.currentOpPosition],
                                    R.drawable.uzmobile_bottom_background,
                                    R.drawable.uzmobile_home_btn
                                )

                            }
                            3 -> {
                                (screen.activity as MainActivity).changeUI(
                                    screen.listColor[screen.operators[screen.currentOpPosition].id!! - 1],
                                    screen.operators[screen.currentOpPosition],
                                    R.drawable.ucell_bottom_background,
                                    R.drawable.ucell_home_btn
                                )


                            }
                            4 -> {
                                (screen.activity as MainActivity).changeUI(
                                    screen.listColor[screen.operators[screen.currentOpPosition].id!! - 1],
                                    screen.operators[screen.currentOpPosition],
                                    R.drawable.beeline_bottom_background,
                                    R.drawable.beeline_home_btn
                                )

                            }
                            5 -> {
                                (screen.activity as MainActivity).changeUI(
                                    screen.listColor[screen.operators[screen.currentOpPosition].id!! - 1],
                                    screen.operators[screen.currentOpPosition],
                                    R.drawable.perfectum_bottom_background,
                                    R.drawable.perfectum_home_btn
                                )


                            }
                        }
                    }

                }

            }


            // A handler created with no arguments uses the current thread's looper; every emission
            // schedules its own check 45 seconds later, and each check only looks at the state at
            // the time it runs.
            Handler().postDelayed(DelayedCheck(this), 45000L)
        }

    }


}
