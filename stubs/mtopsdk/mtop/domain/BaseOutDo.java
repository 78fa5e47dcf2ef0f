// Stand-in for the Alibaba mtop SDK: base of an mtop answer, which carries its data object.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo implements IMTOPDataObject {

    public abstract Object getData();
}
