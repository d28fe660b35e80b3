// Stand-in for the code protector's runtime (np.dcc.protect, not in the tree). The protector
// registered the native bodies of HJMain; those are Java now, so there is nothing to register.
package np.dcc.protect;

public class EntryPoint {
    public static void stub(int index) {
    }
}
