/*
 * A domain object type that adds nothing to DomainObject.
 */
package me.mivador.core.dao.domain;

public class Id extends DomainObject {

    public Id() {
        super();
    }
}
