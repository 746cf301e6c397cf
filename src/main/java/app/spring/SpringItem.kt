/*
 * Holds an item's position, size, skip flag and optional proxy view for the spring chain
 * interface, overwriting them through plain setters and passing translation offsets on to the
 * proxy view.
 */
package app.spring

import android.view.View
import springchain.SpringChainItem

class SpringItem(
    @JvmField var proxyView: View?,
    override var itemX: Int = 0,
    override var itemY: Int = 0,
    override var itemWidth: Int = 1,
    override var itemHeight: Int = 1,
    override var skipSpringChainCalc: Boolean = false
) : SpringChainItem {

    override fun setItemSize(width: Int, height: Int) {
        this.itemWidth = width
        this.itemHeight = height
    }

    override fun setItemPosition(x: Int, y: Int) {
        this.itemX = x
        this.itemY = y
    }

    override fun setProxyView(proxyView: View) {
        this.proxyView = proxyView
    }

    /**
     * Does nothing while no proxy view is set, so offsets given before setProxyView are dropped
     * rather than kept.
     */
    override fun setTranslationX(offsetX: Float) {
        this.proxyView?.translationX = offsetX
    }

    override fun setTranslationY(offsetY: Float) {
        this.proxyView?.translationY = offsetY
    }
}
