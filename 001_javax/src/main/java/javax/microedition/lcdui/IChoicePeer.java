package javax.microedition.lcdui;

/**
 * The view of a choice, told of every change of its model.
 */
interface IChoicePeer {
	public void insert(int index, String text, Image image);
	public void delete(int index);
	public void deleteAll();
	public void set(int index, String text, Image image);
	public void setFont(int index, Font font);
	public void setSelectedIndex(int index, boolean selected);
}
