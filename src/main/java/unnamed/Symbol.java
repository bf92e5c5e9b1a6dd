/*
 * Named marker object compared by identity, printed as "<name>". kind is a number the creator
 * keeps beside the name.
 */
package unnamed;

public final class Symbol {
    public final String name;
    public final int kind;

    public Symbol(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + this.name + ">";
    }
}
