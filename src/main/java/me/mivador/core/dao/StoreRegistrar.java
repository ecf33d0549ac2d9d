/*
 * Holds the static set of domain classes that the database helper creates and upgrades tables for.
 * The set starts with KeyValue.
 */
package me.mivador.core.dao;

import java.util.HashSet;
import java.util.Set;

import me.mivador.core.dao.domain.DomainObject;
import me.mivador.core.dao.domain.KeyValue;

public final class StoreRegistrar {

    private static final Set<Class<? extends DomainObject>> domains = new HashSet<Class<? extends DomainObject>>()
    {
        {
            add(KeyValue.class);
        }
    };

    public static Set<Class<? extends DomainObject>> getAllNeedStoreList()
    {
        return domains;
    }

    /**
     * Adds each class, and the set ignores duplicates. Classes must be registered before the
     * database is first created or upgraded, because the helper reads the set only at those
     * points.
     */
    public static void registerDomain(Class<? extends DomainObject> ... domains)
    {
        if(domains != null && domains.length > 0)
        {
            for(Class<? extends DomainObject> domain : domains)
            {
                StoreRegistrar.domains.add(domain);
            }
        }
    }

    /**
     * Matches the exact class only.
     */
    public static boolean isStoreObject(Class clz)
    {
        return getAllNeedStoreList().contains(clz);
    }
}
