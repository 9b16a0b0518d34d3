package adapters;

/**
 * Values 0 to 6 must stay unique, because fromValue returns the first match.
 */
public enum SortOrder {
  POPULARIDAD(0),
  POR_PRECIO_ASC(1),
  POR_PRECIO_DESC(2),
  ALFABETICO_ASC(3),
  ALFABETICO_DESC(4),
  F_LANZ_ASC(5),
  F_LANZ_DESC(6);

  private final int value;

  SortOrder(int value) {
    this.value = value;
  }

  /**
   * Returns null for any value outside 0 to 6.
   */
  public static SortOrder fromValue(int type) {
    for (SortOrder scheme : SortOrder.values()) {
      if (scheme.getValue() == type) {
        return scheme;
      }
    }
    return null;
  }

  /**
   * toString returns this label, so changing it changes the displayed text.
   */
  public String getLabel() {
    if (value == POPULARIDAD.getValue()) {
      return "Por popularidad";
    } else if (value == POR_PRECIO_ASC.getValue()) {
      return "Precio ascendente";
    } else if (value == POR_PRECIO_DESC.getValue()) {
      return "Precio descendente";
    } else if (value == ALFABETICO_ASC.getValue()) {
      return "Nombre ascendente";
    } else if (value == ALFABETICO_DESC.getValue()) {
      return "Nombre descendiente";
    } else if (value == F_LANZ_ASC.getValue()) {
      return "Fecha de lanzamiento ascendente";
    } else if (value == F_LANZ_DESC.getValue()) {
      return "Fecha de lanzamiento descendiente";
    }
    return "Por popularidad";
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return getLabel();
  }
}
