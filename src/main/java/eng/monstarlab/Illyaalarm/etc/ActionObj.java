/*
 * Package-private callback interface whose single method receives an untyped Object argument.
 */
package eng.monstarlab.Illyaalarm.etc;

interface ActionObj {
    public void call(Object obj);
}
