// Stand-in for the outside library org.xeril.util.enums: only the members this project calls.
package org.xeril.util.enums;

/** Codes enum constants as text; URL codes them by their names. */
public class EnumCodec
{
    public static final EnumCodec URL = new EnumCodec();

    /** null gives null; an unknown name throws IllegalArgumentException. */
    public <E extends Enum<E>> E decode(Class<E> enumClass, String text)
    {
        return text == null ? null : Enum.valueOf(enumClass, text);
    }

    public String encode(Enum<?> value)
    {
        return value == null ? null : value.name();
    }
}
