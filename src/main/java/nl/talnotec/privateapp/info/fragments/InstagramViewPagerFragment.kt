/*
 * Shows a single Instagram post as one pager page. getInstance packs the post and its index into
 * the arguments, onCreate reads them back, and onCreateView inflates the item layout, tags the
 * root view with the index and fills in the text and image. Tapping the page opens the post's url.
 */
package nl.talnotec.privateapp.info.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nostra13.universalimageloader.core.ImageLoader
import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.DLog
import nl.talnotec.privateapp.info.models.InstagramData

class InstagramViewPagerFragment : Fragment() {

    // Interface
    internal lateinit var viewHolder: ViewHolder

    // vars
    internal var position: Int = 0
    internal lateinit var data: InstagramData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must come from getInstance, otherwise the !! throws; reading them in
        // onCreate lets a recreated fragment restore the same post.
        data = arguments!!.getSerializable("data") as InstagramData
        position = arguments!!.getInt("position")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        container ?: return null
        // attachToRoot is false because the pager adds the view itself; the tag set below is what
        // the parent card's transformer reads as this page's index.
        viewHolder = ViewHolder(inflater.inflate(R.layout.fragment_infowallinstagramitem, container, false))

        // set tag
        viewHolder.view.tag = position

        loadUI()

        return viewHolder.view
    }

    fun loadUI() {
        viewHolder.text.text = data.text

        // Loads the post image into the view through the shared ImageLoader instance.
        ImageLoader.getInstance().displayImage(data.image, viewHolder.image)

        viewHolder.view.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
        }
    }

    class ViewHolder constructor(parent: View) {
        val view: View
        val text: TextView
        val image: ImageView

        init {
            view = parent
            text = parent.findViewById(R.id.text)
            image = parent.findViewById(R.id.image)
        }
    }

    companion object {
        fun getInstance(data: InstagramData, position: Int): InstagramViewPagerFragment {
            val instance = InstagramViewPagerFragment()

            DLog.v("Instagram", "Fragment created: $data")

            val args = Bundle()
            args.putInt("position", position)
            // The post is stored as Serializable and cast back to InstagramData in onCreate.
            args.putSerializable("data", data)

            instance.arguments = args
            return instance
        }
    }

}
