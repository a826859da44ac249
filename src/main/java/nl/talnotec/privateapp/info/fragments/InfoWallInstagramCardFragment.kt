/*
 * Shows Instagram posts from the Firebase path info/instagram as a swipeable pager with a circle
 * indicator inside an info-wall card. onCreateView creates the view holder and adapter and wires
 * them together in loadUI. onStart attaches a value listener that replaces the adapter's post list
 * on every change; onStop detaches it and clears the reference so the next onStart subscribes
 * again. Acting as the page transformer, the fragment logs a view event whenever a different page
 * settles at the centre, using the index tag each page fragment stores on its root view.
 */
package nl.talnotec.privateapp.info.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.viewpagerindicator.CirclePageIndicator
import kotlin.jvm.JvmStatic
import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.CustomValueEventListener
import nl.talnotec.privateapp.firebase.FB
import nl.talnotec.privateapp.firebase.FBLog
import nl.talnotec.privateapp.info.models.InstagramData

/**

Instagram card Fragment for the InfoWall

 */
class InfoWallInstagramCardFragment : InfoWallBaseCardFragment("@"), ViewPager.PageTransformer {

    /**
     * Index of the page last logged as viewed; it starts at 0, so settling on the first page at
     * startup logs nothing.
     */
    internal var currentPosition: Int = 0

    internal lateinit var viewHolder: ViewHolder

    // Firebase links
    private var databaseRef: Query? = null
    /**
     * onStop uses this only when databaseRef is non-null, and both are set together in onStart, so
     * it is initialised by then.
     */
    private lateinit var valueEventListener: CustomValueEventListener

    internal lateinit var instagramViewPagerAdapter: InstagramViewPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        setName(getString(R.string.instagram_title))
        enableButton(getString(R.string.instagram_follow))

        // Without a container no view is built and viewHolder and the adapter stay uninitialised,
        // although the name and button have already been set above.
        container ?: return null
        viewHolder = ViewHolder(inflater, container, R.layout.fragment_infowallinstagramcard)

        instagramViewPagerAdapter = InstagramViewPagerAdapter(childFragmentManager)

        loadUI()

        return viewHolder.view
    }

    inner class InstagramViewPagerAdapter(fm: FragmentManager) :
            FragmentStatePagerAdapter(fm) {
        /**
         * The Firebase listener replaces this list as a whole on each update instead of editing it
         * in place.
         */
        internal var posts: MutableList<InstagramData> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return InstagramViewPagerFragment.getInstance(posts[position], position)
        }

        override fun getCount(): Int {
            return posts.size
        }

        /**
         * Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so
         * a refreshed post list is not shown through stale page fragments.
         */
        override fun getItemPosition(item: Any): Int {
            return POSITION_NONE
        }

    }

    inner class ViewHolder internal constructor(inflater: LayoutInflater, container: ViewGroup,
                                                @LayoutRes contentLayoutId: Int)
        :

            BaseViewHolder(inflater, container, contentLayoutId){

        var viewPager: ViewPager = view.findViewById(R.id.viewPager)
        var indicator: CirclePageIndicator = view.findViewById(R.id.indicator)

        }


    override fun onStart() {
        super.onStart()
        // A non-null reference means a listener is already attached, so a repeated onStart without
        // onStop adds no second one.
        if (databaseRef != null) return

        databaseRef = FB.root().child("info/instagram")
        valueEventListener = object : CustomValueEventListener() {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // A fresh list on every change drops posts that were removed; snapshots that do
                // not map to InstagramData are skipped, and a missing posts child leaves the pager
                // empty.
                instagramViewPagerAdapter.posts = ArrayList()
                if (dataSnapshot.hasChild("posts")) {
                    for (aSnapshot in dataSnapshot.child("posts").children) {
                        val data = aSnapshot.getValue(InstagramData::class.java)
                        if (data != null)
                            instagramViewPagerAdapter.posts.add(data)
                    }
                }
                instagramViewPagerAdapter.notifyDataSetChanged()
            }
        }

        databaseRef?.addValueEventListener(valueEventListener)

    }

    override fun onStop() {
        super.onStop()
        databaseRef?.removeEventListener(valueEventListener)
        // Clearing the reference lets the next onStart attach a new listener.
        databaseRef = null
    }

    fun loadUI() {
        viewHolder.dividerHeader.visibility = View.GONE
        viewHolder.dividerFooter.visibility = View.GONE
        viewHolder.viewPager.adapter = instagramViewPagerAdapter
        viewHolder.indicator.setViewPager(viewHolder.viewPager)
        // Passing true draws pages in reverse order; this fragment serves as transformer only to
        // track which page is centred.
        viewHolder.viewPager.setPageTransformer(true, this)

        // The card button opens the fixed profile link with any app that handles ACTION_VIEW for
        // it.
        viewHolder.button.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/_u/example_account"))
            )
        }
    }

    override fun transformPage(page: View, position: Float) {

        // An offset of exactly 0 means the page is centred; for example, swiping from page 0 to
        // page 2 logs post 2 and stores 2, so settling on the same page again logs nothing.
        if (position == 0.0f) {
            if (page.tag as Int != currentPosition) {
                FBLog.e("view_item", "content_type", "instagram-post", "item_id",
                        instagramViewPagerAdapter.posts[page.tag as Int].id, "item_name",
                        instagramViewPagerAdapter.posts[page.tag as Int].text)
                currentPosition = page.tag as Int
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): InfoWallInstagramCardFragment {
            return InfoWallInstagramCardFragment()
        }
    }
}
