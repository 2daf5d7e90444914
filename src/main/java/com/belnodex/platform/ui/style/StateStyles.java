package com.belnodex.platform.ui.style;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Classe di utilita` che genera selettori di colore/background per la UI
 * i quali permettono di avere differenti aspetti a seconda di diversi stati
 * come, ad esempio, focus, abilitazione/disabilitazione e premuto
 * 
 */
public final class StateStyles {

  /**
   * Puo` creare selettori tra due drawable differenti quando
   * sono nello stato di premuto o non-premuto
   * 
   * @param defaultDrawable drawable accoppiato allo stato non-premuto
   * @param pressedDrawable drawable accoppiato allo stato premuto
   * @return il selettore completo
   */
  public static StateListDrawable createPressedSelector(Drawable defaultDrawable, Drawable pressedDrawable) {
    StateListDrawable selectorDrawable = new StateListDrawable();
    // StateListDrawable picks the first entry whose states all match, so the pressed entry must
    // come before the enabled one; the other way round, an enabled pressed view would never show
    // pressedDrawable.
    selectorDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
    // Matches only enabled views: a disabled view that is not pressed matches no entry and shows
    // nothing.
    selectorDrawable.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
    return selectorDrawable;

  }

  /**
   * Puo` creare selettori tra due drawable differenti quando
   * sono nello stato di selezionato o non-selezionato
   * 
   * @param defaultDrawable drawable accoppiato allo stato non-selezionato
   * @param selectedDrawable drawable accoppiato allo stato selezionato
   * @return drawable dello stato
   */
  public static StateListDrawable createSelector(Drawable defaultDrawable, Drawable selectedDrawable) {
    StateListDrawable selectorDrawable = new StateListDrawable();
    // Selected, pressed and checked all share selectedDrawable, and all three sit before the
    // enabled entry so they take priority over it.
    selectorDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
    selectorDrawable.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
    selectorDrawable.addState(new int[] { android.R.attr.state_checked }, selectedDrawable);
    selectorDrawable.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
    return selectorDrawable;

  }

  /**
   * Puo` creare selettori tra due colori differenti quando
   * sono nello stato di attivo o premuto
   * 
   * @param defaultColor colore accoppiato allo stato attivo
   * @param pressedColor colore accoppiato allo stato premuto
   * @return il selettore di colore completo
   */
  public static ColorStateList createColorList(int defaultColor, int pressedColor) {
    // ColorStateList takes the first matching state set, so the pressed one comes first.
    int[][] colorStates = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled } };

    int[] colors = { pressedColor, defaultColor };
    return new ColorStateList(colorStates, colors);
  }

  /**
   * Analizza la stringa e genera il valore del tipo
   * di font associato, se possibile
   * 
   * @param fontStyle nome del tipo di font
   * @return stile del font di Typeface associato al nome, Typeface.NORMAL
   * se il nome non e` riconosciuto
   */
  public static int parseFontStyle(String fontStyle) {
    // Comparison is case sensitive ("Bold" gives NORMAL), and a null fontStyle throws
    // NullPointerException.
    if (fontStyle.equals("bold")) {
      return Typeface.BOLD;

    } else if (fontStyle.equals("italic")) {
      return Typeface.ITALIC;

    }

    return Typeface.NORMAL;
  }

  /**
   * Prende la stringa e genera il valore di allineamento
   * corrispondente, se possibile
   * 
   * @param alignment nome dell'orientamento
   * @return valore dell'orientamento associato alla stringa
   */
  public static int parseAlignment(String alignment) {

    // Case sensitive; any unrecognised value, including an empty string, falls back to LEFT, and
    // null throws NullPointerException.
    if (alignment.equals("right")) {
      return Gravity.RIGHT;

    } else if (alignment.equals("center")) {
      // Only the horizontal axis is centred; the vertical gravity is not set.
      return Gravity.CENTER_HORIZONTAL;
    }

    return Gravity.LEFT;
  }
}
