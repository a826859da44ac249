/*
 * Draws a round status badge: a white disc with a shadow, a coloured inner disc, and the label
 * centred in white bold text. When an error string is set, it also draws that string in a
 * translucent rounded box to the right. setStatus picks the OK or error colour, stores the string
 * and invalidates, so the next onDraw repaints with both. Circle sizes follow the view height and
 * text positions follow the clip bounds, while the text size stays fixed at 30.
 */
package nl.talnotec.privateapp.live.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import nl.talnotec.privateapp.R

class StatusCircle @JvmOverloads constructor(context: Context, val posX: Int, val posY: Int, val text: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var error: String? = null

    val shadowSize = 6F

    private val paintWhite = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE

        setShadowLayer(shadowSize, 0F, 0F, ContextCompat.getColor(context, R.color.shadowColor))
    }

    private val paintGreen = Paint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    private val paintText = Paint().apply {
        textAlign = Paint.Align.LEFT
        textSize = 30F
        typeface =  Typeface.create(ResourcesCompat.getFont(context, R.font.lato), Typeface.BOLD)
        color = Color.WHITE
    }

    private val paintTextError = Paint().apply {
        textAlign = Paint.Align.LEFT
        textSize = 30F
        typeface = ResourcesCompat.getFont(context, R.font.lato)
        color = Color.BLACK
    }

    private val paintTextErrorBackground = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        alpha = 180
    }

    private val clipRect = Rect()
    private val textBounds = Rect()

    init {
        // LinearLayout is a ViewGroup, which skips onDraw by default. Without this call nothing
        // here would be painted.
        setWillNotDraw(false)
    }

    fun setStatus(status: String?){

        paintGreen.color = when {
            // A null or empty status counts as OK, and any other text selects the error colour.
            // Before the first call the inner disc uses colorPrimary.
            status.isNullOrEmpty() -> ContextCompat.getColor(context, R.color.turbineStatusOK)
            else -> ContextCompat.getColor(context, R.color.turbineStatusError)
        }

        this.error = status

        this.invalidate()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Both circles are centred on the view's own height. Subtracting shadowSize leaves room for
        // the shadow. At a height of 65 the outer radius is 26.5 and the inner one is 20.
        canvas.drawCircle(height/2f, height/2f, height/2f - shadowSize, paintWhite)
        canvas.drawCircle(height/2f, height/2f, height/2f * 0.8F - shadowSize, paintGreen)

        // draw text
        canvas.getClipBounds(clipRect)
        // The clip height is used as the side of the square that the label is centred in.
        val clipHeight: Int = clipRect.height()


        paintText.getTextBounds(text, 0, text.length, textBounds)



        // The text is centred in a square of side clipHeight. The left and bottom bounds correct for
        // glyph offsets from the draw origin and the baseline.
        canvas.drawText(
            text,
            clipHeight / 2f - textBounds.width() / 2f - textBounds.left.toFloat(),
            clipHeight / 2f + textBounds.height() / 2f - textBounds.bottom.toFloat(),
            paintText
        )

        val e = error
        if(!e.isNullOrEmpty()){

            // textBounds is overwritten with the error string's bounds, which size the box and set
            // the baseline below.
            paintText.getTextBounds(e, 0, e.length, textBounds)

            val padding = 20F
            val marginTop = 5F
            // The error starts at 1.5 times the clip height, to the right of the circle. With
            // clipHeight 65, startX is 97.5 and the box spans x 77.5 to 97.5 + text width + 20,
            // and y 5 to 60.
            val startX = clipHeight.toFloat() * 1.5F
            canvas.drawRoundRect(
                RectF(
                startX - padding,
                marginTop,
                startX + textBounds.width() + padding,
                clipHeight - marginTop
            ), 10f, 10f,
                paintTextErrorBackground)

            // Uses the same vertical centring formula as the label, so the error text lines up
            // with the number.
            canvas.drawText(
                e,
                startX,
                clipHeight / 2f + textBounds.height() / 2f - textBounds.bottom.toFloat(),
                paintTextError
            )
        }

    }

}
