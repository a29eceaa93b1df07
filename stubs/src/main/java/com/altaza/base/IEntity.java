// Stands in for the platform's library: an entity of the hub.
package com.altaza.base;

public interface IEntity {

    /**
     * Makes the entity that a core's flag names.
     */
    interface IEntityFactory {
        IEntity create(int flag);
    }
}
