package nl.talnotec.privateapp.live.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

class ArcProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        com.github.lzyzsd.circleprogress.ArcProgress(context, attrs, defStyleAttr) {

    /**
     * This runs after super so the paint the library just configured gets the square cap.
     */
    override fun initPainters() {
        super.initPainters()

        // the arc paint is private in the library, so reach it by reflection
        val field = com.github.lzyzsd.circleprogress.ArcProgress::class.java
                .getDeclaredField("paint")
        // The field is private, so get() would throw without this.
        field.isAccessible = true
        (field.get(this) as Paint).strokeCap = Paint.Cap.SQUARE
    }
}
