// Stand-in for AndEngine (GLES2): the base of the scene tree, keeping position, children and state; nothing is drawn.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.entity.modifier.EntityModifier;

public class Entity {
    private static final Comparator<Entity> Z_INDEX_COMPARATOR = new Comparator<Entity>() {
        @Override
        public int compare(Entity pA, Entity pB) {
            return Integer.compare(pA.mZIndex, pB.mZIndex);
        }
    };

    protected float mX;
    protected float mY;
    protected float mWidth;
    protected float mHeight;

    private Entity mParent;
    private final List<Entity> mChildren = new ArrayList<Entity>();
    private final List<EntityModifier> mEntityModifiers = new ArrayList<EntityModifier>();
    private int mZIndex;
    private int mTag;
    private boolean mDisposed;
    private float mRed = 1;
    private float mGreen = 1;
    private float mBlue = 1;
    private float mAlpha = 1;
    private float mScale = 1;

    public Entity(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float pX) {
        mX = pX;
    }

    public void setY(float pY) {
        mY = pY;
    }

    public void setPosition(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setZIndex(int pZIndex) {
        mZIndex = pZIndex;
    }

    public int getZIndex() {
        return mZIndex;
    }

    /** Stable sort of the children by z-index. */
    public void sortChildren() {
        Collections.sort(mChildren, Z_INDEX_COMPARATOR);
    }

    /** Appends the child; throws IllegalStateException when it already has a parent. */
    public void attachChild(Entity pEntity) {
        if (pEntity.mParent != null) {
            throw new IllegalStateException("pEntity already has a parent!");
        }
        mChildren.add(pEntity);
        pEntity.mParent = this;
    }

    public boolean detachChild(Entity pEntity) {
        if (pEntity == null || !mChildren.remove(pEntity)) {
            return false;
        }
        pEntity.mParent = null;
        return true;
    }

    public void detachChildren() {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).mParent = null;
        }
        mChildren.clear();
    }

    public boolean detachSelf() {
        if (mParent == null) {
            return false;
        }
        return mParent.detachChild(this);
    }

    public Entity getParent() {
        return mParent;
    }

    public boolean hasParent() {
        return mParent != null;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public Entity getChildByIndex(int pIndex) {
        return mChildren.get(pIndex);
    }

    public void setTag(int pTag) {
        mTag = pTag;
    }

    public int getTag() {
        return mTag;
    }

    public void dispose() {
        mDisposed = true;
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    public void setColor(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public void setAlpha(float pAlpha) {
        mAlpha = pAlpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setScale(float pScale) {
        mScale = pScale;
    }

    public float getScale() {
        return mScale;
    }

    public void registerEntityModifier(EntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    /** Runs the modifiers (dropping finished ones), then updates the children; both over copies. */
    public void onUpdate(float pSecondsElapsed) {
        // Unlike AndEngine, whose onUpdate does nothing while the entity's ignore-update flag is
        // set, this stub has no such flag and always runs its modifiers and children.
        List<EntityModifier> modifiers = new ArrayList<EntityModifier>(mEntityModifiers);
        for (int i = 0; i < modifiers.size(); i++) {
            EntityModifier modifier = modifiers.get(i);
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished()) {
                mEntityModifiers.remove(modifier);
            }
        }
        List<Entity> children = new ArrayList<Entity>(mChildren);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).onUpdate(pSecondsElapsed);
        }
    }
}
