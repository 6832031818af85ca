/*
 * A Token naming a word by int index; equals, hashCode and toString depend only on that index, so
 * WordRef objects with equal indexes are equal.
 */
package app.ime;

public final class WordRef extends Token {
    public final int index;

    public WordRef(int index) {
        this.index = index;
    }

    @Override 
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WordRef)) return false;
        
        return this.index == ((WordRef) other).index;
    }

    @Override 
    public final int hashCode() { 
        return Integer.hashCode(index); 
    }

    @Override 
    public final String toString() { 
        // For example, new WordRef(3) prints as "Word(index=3)".
        return "Word(index=" + index + ")"; 
    }
}
