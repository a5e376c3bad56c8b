package parallax

/**
 * A page view whose children move with the pager's scroll offset.
 */
interface Parallax {
    fun setOffset(offset: Float)
}
