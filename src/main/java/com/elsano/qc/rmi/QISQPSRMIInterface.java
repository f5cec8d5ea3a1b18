/*
 * Remote contract in which each call sends one command string and gets back either a list of text
 * lines or a raw byte array.
 */
package com.elsano.qc.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface QISQPSRMIInterface extends Remote {
    List<String> executeCommand(String command) throws RemoteException;
    byte[] executeBulkDataCommand(String command) throws RemoteException;
}
