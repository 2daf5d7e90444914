package com.belnodex.platform.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.rcs.gazzettabar.R;
import com.belnodex.platform.ui.theme.UiStyleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Componente RCS per la gestione della custom action bar.
 * Contiene un layout di default che prevede di avere un titolo
 * un main button ed un button principale sia a sinistra che a destra
 */
@SuppressWarnings("unused")
public class RCSActionBar extends RelativeLayout {

  /**
   * Default layout che compone la action bar
   */
  RelativeLayout layout;

  List<ActionBarItem> leftItems;
  List<ActionBarItem> rightItems;

  /**
   * Number of items per side that keep a visible icon; items beyond this index lose their icon.
   */
  int leftVisibleCount = 3;
  int rightVisibleCount = 3;

  /**
   * Costruttore della action bar
   *
   * @param context attuale contesto
   */
  public RCSActionBar(Context context) {
    super(context);
    initViews();
  }

  /**
   * Costruttore della action bar
   *
   * @param context attuale contesto
   * @param attrs attributi xml dichiarati
   */
  public RCSActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  /**
   * Costruttore della action bar
   *
   * @param context attuale contesto
   * @param attrs attributi xml dichiarati
   * @param defStyle stile default
   */
  public RCSActionBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public RCSActionBar(Context context, List<ActionBarItem> leftItems, List<ActionBarItem> rightItems) {
    super(context);
    // Set after initViews, which starts both lists empty.
    initViews();
    setLeftMenuOptionsItem(leftItems);
    setRightMenuOptionsItem(rightItems);
  }


  /**
   * Inizializza tutta la view della action bar
   */
  private void initViews() {
    leftItems = new ArrayList<ActionBarItem>();
    rightItems = new ArrayList<ActionBarItem>();

    // Inflated with no parent, so the layout params of the root in rcs_action_bar are ignored
    // until attachLayout adds it.
    layout = (RelativeLayout) inflate(getContext(), R.layout.rcs_action_bar, null);

    //Apply generic style
    int backgroundColor = UiStyleManager.getInstance().getColor("ui.navigationbar.background.color");
    int titleTextColor = UiStyleManager.getInstance().getColor("ui.navigationbar.text.color");

    this.setBackgroundColor(backgroundColor);
    // Must run after layout is inflated, since setTitleTextColor looks the title up inside layout.
    this.setTitleTextColor(titleTextColor);

    attachLayout();
  }

  private List<ActionBarItem> updateLeftItems(List<ActionBarItem> items) {
    //we need to align the position index with the i
    if (items != null && !items.isEmpty()) {
      // Only lists longer than leftVisibleCount are changed; shorter lists keep their icon and
      // primary flags as they are.
      if (items.size() > leftVisibleCount) {
        //switch some items with the primary action
        for (int i = 1; i <= items.size(); i++) {
          if (i > leftVisibleCount) {
            //ok to be hidden, remove icon
            items.get(i-1).setIconVisible(false);
          } else {
            // With leftVisibleCount 3 this is i == 2, and it marks items.get(1), the second item,
            // as primary.
            if (i == leftVisibleCount - 1) {
              //set as primary
              items.get(i-1).setPrimary(true);
              items.get(i-1).setIconVisible(true);
            } else {
              //ok to be visible with its icon
              items.get(i-1).setIconVisible(true);
            }
          }
        }
      }
    }
    return items;
  }

  private List<ActionBarItem> updateRightItems(List<ActionBarItem> items) {
    //we need to align the position index with the i
    if (items != null && !items.isEmpty()) {
      // Lists no longer than rightVisibleCount are returned unchanged.
      if (items.size() > rightVisibleCount) {
        //switch some items with the primary action
        for (int i = 1; i <= items.size(); i++) {
          if (i > rightVisibleCount) {
            //ok to be hidden, remove icon
            items.get(i-1).setIconVisible(false);
          } else {
            // With rightVisibleCount 3, i == 3 marks items.get(2), the third item, the last one
            // that keeps its icon.
            if (i == rightVisibleCount) {
              //set as primary
              items.get(i-1).setPrimary(true);
            }
            //ok to be visible with its icon
            items.get(i-1).setIconVisible(true);
          }
        }
      }
    }
    return items;
  }

  /**
   * Popola un layout con bottoni, uno ogni due elementi
   * @param container contenitore da modificare
   * @param items gli elementi da mettere dentro
   */
  private void populateButtons(ViewGroup container, List<ActionBarItem> items) {
    container.removeAllViews();
    // Adds a button only for even indexes: 5 items give buttons for items 0, 2 and 4.
    for (int i = 0; i < items.size(); i += 2) {
      ActionBarItem item = items.get(i);
      ImageButton button = new ImageButton(getContext());
      if (item.getIconResource() != null) {
        button.setBackgroundResource(item.getIconResource());
      } else {
        // Items without an icon resource get the drawer icon.
        button.setBackgroundResource(R.drawable.ic_drawer);
      }
      // The container is cleared first, so calling the setters again replaces the earlier buttons.
      container.addView(button);
    }
  }

  /**
   * Genera il layout
   */
  private void attachLayout() {
    //add layout
    addView(layout);
  }

  /**
   * Imposta il colore del text title
   *
   * @param color valore del colore
   */
  public void setTitleTextColor(int color) {
    // Throws NullPointerException if rcs_action_bar has no view with id main_title.
    TextView titleText = (TextView) layout.findViewById(R.id.main_title);
    titleText.setTextColor(color);
  }

  /**
   * Imposta il text title della action bar
   *
   * @param title text title
   */
  public void setRCSTitle(String title) {
    TextView titleText = (TextView) layout.findViewById(R.id.main_title);
    titleText.setText(title);
  }

  /**
   * Rende il text title della action bar
   */
  public String getRCSTitle() {
    TextView titleText = (TextView) layout.findViewById(R.id.main_title);
    return titleText.getText().toString();
  }

  public void setLeftMenuOptionsItem(List<ActionBarItem> items) {
    // The caller's list is kept and changed in place by updateLeftItems, not copied.
    leftItems = items;
    //update state
    leftItems = updateLeftItems(leftItems);
    //populate
    LinearLayout leftLayout = (LinearLayout) layout.findViewById(R.id.left_button_container);
    populateButtons(leftLayout, leftItems);
  }

  public void setRightMenuOptionsItem(List<ActionBarItem> items) {
    rightItems = items;
    //update state
    rightItems = updateRightItems(rightItems);
    //populate
    LinearLayout rightLayout = (LinearLayout) layout.findViewById(R.id.right_button_container);
    populateButtons(rightLayout, rightItems);
  }

}
