/* Stand-in for the consent service's client (not the real library): an error that it reports. */
package c.a.a.a;

public class e {
}
