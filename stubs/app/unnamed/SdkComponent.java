/*
 * Stand-in for an outside SDK's component, started by SdkInitializer. See README.md.
 */
package unnamed;

public class SdkComponent {
}
