/* Stand-in for the consent service's client (not the real library): the parameters of a consent update, made by d_2.a_2. */
package c.a.a.a;

public class d_2 {
    public static class a_2 {
        public void b(boolean underAgeOfConsent) {
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
