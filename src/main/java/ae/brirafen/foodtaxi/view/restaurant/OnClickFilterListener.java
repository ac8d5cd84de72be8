package ae.brirafen.foodtaxi.view.restaurant;

public interface OnClickFilterListener {

    void onClickFilterButton(int day, int month);
}
