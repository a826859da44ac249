/*
 * Maps an info-wall card tag to its card fragment, obtained from each card class's getInstance.
 */
package nl.talnotec.privateapp.info.fragments

import androidx.fragment.app.Fragment

class InfoWallFragment : BaseBaseInfoWallFragment() {


    override fun getFragment(tag: String): Fragment? {
        when (tag) {
            "contact" -> return InfoWallContactCardFragment.getInstance()
            "about" -> return InfoWallAboutCardFragment.getInstance()
            "faq" -> return InfoWallFaqCardFragment.getInstance()
            "webcam" -> return WebCamFragment.getInstance()
            "news" -> return KrammerInfoWallNewsCardFragment.getInstance()
            "twitter" -> return InfoWallTwitterCardFragment.getInstance()
            "instagram" -> return InfoWallInstagramCardFragment.getInstance()
            "footer" -> return InfoWallFooterFragment.getInstance()
        }
        // Any tag not matched above, including the same words in different case, yields null.
        return null
    }

}
