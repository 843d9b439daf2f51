/*
 * Creates a transport by numeric type and, in init, registers itself and writes defaults into the
 * persisted hash.
 */
package unnamed;

public class TransportFactory {
    /**
     * Type 1 gives HTTP, 2 the base transport, 3 the local file transport; any other value returns
     * null.
     */
    public Transport createTransport(int type) {
        switch (type) {
            case 1:
                return new HttpTransport();
            case 2:
                return new BaseTransport();
            case 3:
                return new LocalFileTransport();
            default:
                return null;
        }
    }

    public void init() {
        ServiceRegistry.getInstance().registerWithDependencies("TransportFactoryIntf", this, new String[]{"PersistHashIntf"});
        Nameable persist = (Nameable) ServiceRegistry.getInstance().lookup("PersistHashIntf");
        // BaseTransport reads this key, so it gets Ports.primaryPort as its timeout unless another
        // value is stored later.
        persist.setValue("TransportFactoryIntf.watchdogtimeout", "" + Ports.primaryPort);
        persist.setValue("maxretries", "10");
    }
}
