// Stand-in for the Alibaba mtop SDK: marks a request or answer object of the mtop gateway.
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
