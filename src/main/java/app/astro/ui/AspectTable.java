package app.astro.ui;

/**
 * Growable list of planet pairs with an angle; pairs are stored smaller planet first, and a lookup
 * result of 0 means no entry.
 */
public class AspectTable {

    public class Aspect {
        public int planetA;
        public int planetB;
        public int angle;
    }

    public int count = 0;
    public int capacity = 10;
    public Aspect[] aspects = new Aspect[capacity];


    /**
     *
     * @param planetA int
     * @param planetB int
     * @param angle int
     * @return always 1
     */
    public int addAspect(int planetA, int planetB, int angle) {
        if (planetA > planetB) return addAspect(planetB, planetA, angle);
        int i;
        i = this.count;

        int oldAngle = getAspectValue(planetA, planetB);
        if (oldAngle != 0){
            // Same angle adds nothing. Adding 12 over another angle negates the stored one instead
            // of adding a row; a negative one is left as is.
            if (oldAngle == angle)return 1;
            else if (angle == 12 && oldAngle != 12){
                if (oldAngle < 0)return 1;
                for (int f = 0; f < i; f++){
                    if (aspects[f].planetA == planetA && aspects[f].planetB == planetB){
                        aspects[f].angle = -(aspects[f].angle);
                        return 1;
                    }
                }
            }
        }


        // Reached for a new pair, or when an angle other than 12 arrives over another stored one.
        aspects[i] = new Aspect();
        if (planetA < planetB) {
            aspects[i].planetA = planetA;
            aspects[i].planetB = planetB;
            aspects[i].angle = angle;
        } else {
            aspects[i].planetA = planetB;
            aspects[i].planetB = planetA;
            aspects[i].angle = angle;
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
                    this.aspects[position].planetB, this.aspects[position].angle};
        }
        // Null for an empty slot; a position at or past capacity throws instead.
        return null;
    }

    public int getAspectValue(int planetA, int planetB) {
        if (planetA > planetB) return getAspectValue(planetB, planetA);
        for (int i = 0; i < this.count; i++) {
            if (this.aspects[i].planetA == planetA && this.aspects[i].planetB == planetB) {
                return (this.aspects[i].angle);
            }
        }
        return 0;
    }
}
