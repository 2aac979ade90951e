package cn.com.view;

/**
 * Holds the listener that a refreshable grid calls on its owner.
 */
public class XGridView {

	/**
	 * Both calls only signal, and neither returns a result.
	 */
	public interface IXGridViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
