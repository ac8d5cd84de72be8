package ae.brirafen.foodtaxi.view.viewcomponents;

//interface to perform click action in helper method
public interface OnItemClickListener {
    /**
     * Receives the adapter position of the tapped row.
     */
    void onItemClick(int position);
}
