/*
 * Price-cap filter options, each holding a euro cap, with 0 meaning no cap. getCode and getLabel
 * map that number to a short code and a Spanish label, and toString returns the label.
 */
package adapters;

public enum PriceFilter {
  TODOS(0),
  MENOR_10(10),
  MENOR_20(20),
  MENOR_30(30);

  private final int value;

  PriceFilter(int value) {
    this.value = value;
  }

  /**
   * Linear search over all constants; a value with no constant, such as 15, returns null.
   */
  public static PriceFilter fromValue(int type) {
    for (PriceFilter scheme : PriceFilter.values()) {
      if (scheme.getValue() == type) {
        return scheme;
      }
    }
    return null;
  }

  public String getCode() {
    if (this.getValue() == TODOS.getValue()) {
      return "";
    } else if (this.getValue() == MENOR_10.getValue()) {
      return "A";
    } else if (this.getValue() == MENOR_20.getValue()) {
      return "B";
    } else if (this.getValue() == MENOR_30.getValue()) {
      return "C";
    }
    return "";
  }

  public String getLabel() {
    if (value == TODOS.getValue()) {
      return "Todos los precios";
    } else if (value == MENOR_10.getValue()) {
      return "Por debajo de 10€";
    } else if (value == MENOR_20.getValue()) {
      return "Por debajo de 20€";
    } else if (value == MENOR_30.getValue()) {
      return "Por debajo de 30€";
    }
    return "Todos los precios";
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return getLabel();
  }
}
