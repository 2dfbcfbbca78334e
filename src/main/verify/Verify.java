/**
 * Run by the launcher script to check that a Java VM works: prints that VM's version and exits 0.
 */
public class Verify {

    public static void main(String[] args) {
        System.out.println(System.getProperty("java.version"));
        System.exit(0);
    }
}
