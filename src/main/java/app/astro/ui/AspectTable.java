package app.astro.ui;

/**
 * Growable list of planet pairs with an aspect code; pairs are stored smaller planet first, and a lookup
 * result of 0 means no entry.
 */
public class AspectTable {

    public class Aspect {
        public int planetA;
        public int planetB;
        public int code;
    }

    public int count = 0;
    public int capacity = 10;
    public Aspect[] aspects = new Aspect[capacity];


    /**
     *
     * @param planetA int
     * @param planetB int
     * @param code int
     * @return always 1
     */
    public int addAspect(int planetA, int planetB, int code) {
        if (planetA > planetB) return addAspect(planetB, planetA, code);
        int i;
        i = this.count;

        int oldCode = getAspectValue(planetA, planetB);
        if (oldCode != 0){
            // Same code adds nothing. Adding 12 over another code negates the stored one instead
            // of adding a row; a negative one is left as is.
            if (oldCode == code)return 1;
            else if (code == 12 && oldCode != 12){
                if (oldCode < 0)return 1;
                for (int f = 0; f < i; f++){
                    if (aspects[f].planetA == planetA && aspects[f].planetB == planetB){
                        aspects[f].code = -(aspects[f].code);
                        return 1;
                    }
                }
            }
        }


        // Reached for a new pair, or when a code other than 12 arrives over another stored one.
        aspects[i] = new Aspect();
        if (planetA < planetB) {
            aspects[i].planetA = planetA;
            aspects[i].planetB = planetB;
            aspects[i].code = code;
        } else {
            aspects[i].planetA = planetB;
            aspects[i].planetB = planetA;
            aspects[i].code = code;
        }

        i++;
        // Grows by 10 as soon as the array fills, so aspects[count] is always a free slot for the
        // next add.
        if (i == this.capacity) {
            this.capacity += 10;
            Aspect[] tempAspects = new Aspect[this.capacity];
            if (i >= 0) System.arraycopy(aspects, 0, tempAspects, 0, i);
            this.aspects = tempAspects;
        }
        this.count = i;
        return 1;
    }

    public int[] getAspect(int position) {
        if (aspects[position] != null){
            return new int[] {this.aspects[position].planetA,
                    this.aspects[position].planetB, this.aspects[position].code};
        }
        // Null for an empty slot; a position at or past capacity throws instead.
        return null;
    }

    public int getAspectValue(int planetA, int planetB) {
        if (planetA > planetB) return getAspectValue(planetB, planetA);
        for (int i = 0; i < this.count; i++) {
            if (this.aspects[i].planetA == planetA && this.aspects[i].planetB == planetB) {
                return (this.aspects[i].code);
            }
        }
        return 0;
    }
}
