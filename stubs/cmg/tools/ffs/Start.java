// Stand-in for the framework's entry class, which StartUp loads from its class-path folders
// and starts; it only prints what it was handed.
package cmg.tools.ffs;

import java.util.Arrays;

public class Start {
    public static void main(final String[] args) {
        System.out.println("Start.main got " + args.length + " arguments " + Arrays.toString(args) + " from "
            + Start.class.getProtectionDomain().getCodeSource().getLocation());
    }
}
